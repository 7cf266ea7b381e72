/*
 * Builds the fixed starting data for the game: the R&D stat effects, the first R&D offers, a
 * ten-race calendar, and the default driver, engineer and rival lists. The functions share no
 * state. Each call builds and returns a new list. getRDImpact returns a function rather than a
 * changed car; applying it goes through Car.copy, so the Car it is given is left as it was.
 */
package fr.pelneren.teammanagerbyblocmoteur.model

/**
 * The result depends only on type, and each branch adds 5 to one stat with no upper clamp, so a
 * car with enginePower 80 becomes a copy with 85 after ENGINE, then 90 if applied again. Because
 * the when is used as an expression with no else branch, adding an RDType constant stops this from
 * compiling until a branch is written for it.
 */
fun getRDImpact(id: String, type: RDType): (Car) -> Car {
    return when (type) {
        RDType.ENGINE -> { car -> car.copy(enginePower = car.enginePower + 5) }
        RDType.AERO -> { car -> car.copy(aerodynamics = car.aerodynamics + 5) }
        RDType.RELIABILITY -> { car -> car.copy(reliability = car.reliability + 5) }
    }
}

/**
 * Gives one starting proposal for each of the three RDType values handled by getRDImpact. The
 * other arguments are positional, so their meaning follows RDProject's constructor order.
 */
fun initialRDProposals(): List<RDProject> = listOf(
    RDProject("engine_1", "Turbo V1", "Amélioration moteur basique.", 500_000L, 2, RDType.ENGINE, 1),
    RDProject("aero_1", "Aileron V1", "Amélioration aéro basique.", 300_000L, 1, RDType.AERO, 1),
    RDProject("rel_1", "Refroidissement V1", "Amélioration fiabilité basique.", 200_000L, 1, RDType.RELIABILITY, 1)
)

/**
 * Rounds are numbered 1 to 10 in list order, so round n sits at list index n minus one. The
 * numeric columns are positional, like those in initialRDProposals.
 */
fun generateSeasonCalendar(season: Int) = listOf(
    RaceEvent(1, "Le Rocher Urbain", "Urbain", "Sinueuse", 5, 1_000_000),
    RaceEvent(2, "Le Toboggan des Ardennes", "Rapide", "Bosselée", 5, 1_200_000),
    RaceEvent(3, "Le Temple de la Vitesse", "Vitesse", "Sèche", 5, 1_500_000),
    RaceEvent(4, "Le Virage du Soleil Levant", "Technique", "Bosselée", 5, 1_300_000),
    RaceEvent(5, "La Ligne Droite des Hunaudières", "Endurance", "Longue Ligne Droite", 8, 2_000_000),
    RaceEvent(6, "La Plaine du Kent", "Classique", "Sèche", 6, 1_100_000),
    RaceEvent(7, "Le Vallon d'Interlagos", "Bosselé", "Technique", 6, 1_000_000),
    RaceEvent(8, "La Marina de Night", "Urbain", "Humide", 5, 1_800_000),
    RaceEvent(9, "Le Circuit des Amériques", "Moderne", "Dénivelé", 7, 1_500_000),
    RaceEvent(10, "Le Crépuscule du Désert", "Final", "Sèche", 6, 2_500_000)
)

/**
 * All stats are passed as named arguments, so reordering Driver's parameters cannot shift these
 * values, unlike the positional calls above.
 */
fun defaultMarket() = listOf(
    Driver("Lewis Turbo", speed = 95, aggression = 85, stamina = 85, salaryPerWeek = 800_000, marketValue = 5_000_000, morale = 90),
    Driver("Max Vitesse", speed = 98, aggression = 80, stamina = 95, salaryPerWeek = 950_000, marketValue = 7_500_000, morale = 85),
    Driver("Fernando Ancien", speed = 88, aggression = 95, stamina = 90, salaryPerWeek = 600_000, marketValue = 3_000_000, morale = 98),
    Driver("Charles Eclair", speed = 91, aggression = 75, stamina = 88, salaryPerWeek = 500_000, marketValue = 2_500_000, morale = 70),
    Driver("Sergio Puissance", speed = 84, aggression = 82, stamina = 75, salaryPerWeek = 200_000, marketValue = 1_200_000, morale = 75),
    Driver("George Talent", speed = 89, aggression = 78, stamina = 82, salaryPerWeek = 450_000, marketValue = 2_800_000, morale = 65)
)

/**
 * Listed in strictly falling efficiency (95 down to 70) and falling marketValue (2,000,000 down to
 * 350,000).
 */
fun defaultEngineersMarket() = listOf(
    Engineer(name = "Alexandre", efficiency = 95, creativity = 92, salaryPerWeek = 350_000, marketValue = 2_000_000),
    Engineer(name = "Sébastien", efficiency = 92, creativity = 88, salaryPerWeek = 280_000, marketValue = 1_800_000),
    Engineer(name = "Annabelle", efficiency = 90, creativity = 95, salaryPerWeek = 260_000, marketValue = 1_600_000),
    Engineer(name = "Charlène", efficiency = 85, creativity = 98, salaryPerWeek = 240_000, marketValue = 1_400_000),
    Engineer(name = "Stan", efficiency = 82, creativity = 80, salaryPerWeek = 150_000, marketValue = 800_000),
    Engineer(name = "Sami", efficiency = 80, creativity = 85, salaryPerWeek = 130_000, marketValue = 700_000),
    Engineer(name = "Christophe", efficiency = 78, creativity = 75, salaryPerWeek = 110_000, marketValue = 500_000),
    Engineer(name = "Olivier", efficiency = 75, creativity = 78, salaryPerWeek = 100_000, marketValue = 450_000),
    Engineer(name = "Guillaume", efficiency = 72, creativity = 72, salaryPerWeek = 90_000, marketValue = 400_000),
    Engineer(name = "Barbara", efficiency = 70, creativity = 70, salaryPerWeek = 85_000, marketValue = 350_000)
)

/**
 * Each of the five rivals names two drivers as plain strings, not Driver objects. None of these
 * names appears in defaultMarket, and these drivers carry no stats of their own.
 */
fun defaultRivals() = listOf(
    Rival(name = "F1-Direct", drivers = listOf("Lando Rapide", "Oscar Espoir"), powerLevel = 86, reliability = 80),
    Rival(name = "Team DarkWeb", drivers = listOf("Lance Erreur", "Yuki PasLa"), powerLevel = 75, reliability = 65),
    Rival(name = "DarkWeb Trichons", drivers = listOf("Pulse LeTiche", "Flavio Menteur"), powerLevel = 83, reliability = 98),
    Rival(name = "La Clé Dynamométrique", drivers = listOf("Nico Boulon", "Kevin Serré"), powerLevel = 78, reliability = 75),
    Rival(name = "Phaco Racing", drivers = listOf("Yuki Sanglier", "Arthur Groin"), powerLevel = 82, reliability = 90)
)

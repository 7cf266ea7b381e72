package fr.pelneren.teammanagerbyblocmoteur.model

/**
 * Returns a transform that adds a flat 5 to the one stat matching type, e.g. aerodynamics 70
 * becomes 75, with no cap here. The when is exhaustive, so a new RDType value needs its own
 * branch.
 */
fun getRDImpact(id: String, type: RDType): (Car) -> Car {
    return when (type) {
        RDType.ENGINE -> { car -> car.copy(enginePower = car.enginePower + 5) }
        RDType.AERO -> { car -> car.copy(aerodynamics = car.aerodynamics + 5) }
        RDType.RELIABILITY -> { car -> car.copy(reliability = car.reliability + 5) }
    }
}

/**
 * Builds a new list on each call. Each project is tier 1, one per RDType, so every branch of
 * getRDImpact can be reached from the start.
 */
fun initialRDProposals(): List<RDProject> = listOf(
    RDProject("engine_1", "Turbo V1", "Amélioration moteur basique.", 500_000L, 2, RDType.ENGINE, 1),
    RDProject("aero_1", "Aileron V1", "Amélioration aéro basique.", 300_000L, 1, RDType.AERO, 1),
    RDProject("rel_1", "Refroidissement V1", "Amélioration fiabilité basique.", 200_000L, 1, RDType.RELIABILITY, 1)
)

/**
 * Always the same ten rounds, numbered 1 to 10 in calendar order, whatever season is passed.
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
 * Named arguments keep each figure tied to its field if the Driver parameter order changes.
 */
fun defaultMarket() = listOf(
    Driver("Lewis Turbo", talent = 95, aggression = 85, consistency = 85, ambition = 800_000, salaryDemand = 5_000_000, morale = 90),
    Driver("Max Vitesse", talent = 98, aggression = 80, consistency = 95, ambition = 950_000, salaryDemand = 7_500_000, morale = 85),
    Driver("Fernando Ancien", talent = 88, aggression = 95, consistency = 90, ambition = 600_000, salaryDemand = 3_000_000, morale = 98),
    Driver("Charles Eclair", talent = 91, aggression = 75, consistency = 88, ambition = 500_000, salaryDemand = 2_500_000, morale = 70),
    Driver("Sergio Puissance", talent = 84, aggression = 82, consistency = 75, ambition = 200_000, salaryDemand = 1_200_000, morale = 75),
    Driver("George Talent", talent = 89, aggression = 78, consistency = 82, ambition = 450_000, salaryDemand = 2_800_000, morale = 65)
)

/**
 * Listed in strictly falling skill (95 down to 70) and falling salaryDemand (2,000,000 down to
 * 350,000).
 */
fun defaultEngineersMarket() = listOf(
    Engineer(name = "Alexandre", skill = 95, communication = 92, ambition = 350_000, salaryDemand = 2_000_000),
    Engineer(name = "Sébastien", skill = 92, communication = 88, ambition = 280_000, salaryDemand = 1_800_000),
    Engineer(name = "Annabelle", skill = 90, communication = 95, ambition = 260_000, salaryDemand = 1_600_000),
    Engineer(name = "Charlène", skill = 85, communication = 98, ambition = 240_000, salaryDemand = 1_400_000),
    Engineer(name = "Stan", skill = 82, communication = 80, ambition = 150_000, salaryDemand = 800_000),
    Engineer(name = "Sami", skill = 80, communication = 85, ambition = 130_000, salaryDemand = 700_000),
    Engineer(name = "Christophe", skill = 78, communication = 75, ambition = 110_000, salaryDemand = 500_000),
    Engineer(name = "Olivier", skill = 75, communication = 78, ambition = 100_000, salaryDemand = 450_000),
    Engineer(name = "Guillaume", skill = 72, communication = 72, ambition = 90_000, salaryDemand = 400_000),
    Engineer(name = "Barbara", skill = 70, communication = 70, ambition = 85_000, salaryDemand = 350_000)
)

/**
 * Each rival fields exactly two driver names.
 */
fun defaultRivals() = listOf(
    Rival(teamName = "F1-Direct", driverNames = listOf("Lando Rapide", "Oscar Espoir"), carSpeed = 86, reliability = 80),
    Rival(teamName = "Team DarkWeb", driverNames = listOf("Lance Erreur", "Yuki PasLa"), carSpeed = 75, reliability = 65),
    Rival(teamName = "DarkWeb Trichons", driverNames = listOf("Pulse LeTiche", "Flavio Menteur"), carSpeed = 83, reliability = 98),
    Rival(teamName = "La Clé Dynamométrique", driverNames = listOf("Nico Boulon", "Kevin Serré"), carSpeed = 78, reliability = 75),
    Rival(teamName = "Phaco Racing", driverNames = listOf("Yuki Sanglier", "Arthur Groin"), carSpeed = 82, reliability = 90)
)

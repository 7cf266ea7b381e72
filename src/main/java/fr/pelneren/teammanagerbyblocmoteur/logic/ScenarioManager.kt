/*
 * Supplies the game's fixed narrative events. Each getter builds a new NarrativeEvent with an id,
 * a French title and description, and a list of choices. Each Choice pairs a label and an effect
 * summary with a function from GameState to GameState. That function returns a state rebuilt
 * through nested copy calls on team, car and drivers. The summary strings are plain text, and the
 * code does not check them against what the function does. Reputation and morale are clamped in
 * some choices, while changes to budget, engine power, aerodynamics and reliability have no bound.
 */
package fr.pelneren.teammanagerbyblocmoteur.logic

import fr.pelneren.teammanagerbyblocmoteur.model.Choice
import fr.pelneren.teammanagerbyblocmoteur.model.GameState
import fr.pelneren.teammanagerbyblocmoteur.model.NarrativeEvent

object ScenarioManager {
    
    /**
     * The third choice returns its input unchanged, so picking it alters nothing.
     */
    fun getFirstDayEvent(): NarrativeEvent = NarrativeEvent(
        id = "first_day",
        title = "L'Héritage de Bloc Moteur",
        description = "Bienvenue, Chef. Je suis Tony, votre ingénieur en chef. On a deux châssis en préparation. L'un est robuste mais lourd, l'autre est une plume mais le moteur surchauffe après 10 tours. Quelle est votre philosophie pour cette saison ?",
        choices = listOf(
            Choice("Priorité Fiabilité", "+10 Fiabilité, -500k Budget") { 
                // Budget drops by 500000 and reliability rises by 10, neither clamped. A budget of
                // 300000, for example, ends at -200000.
                it.copy(team = it.team.copy(budget = it.team.budget - 500000, car = it.team.car.copy(reliability = it.team.car.reliability + 10))) 
            },
            Choice("Vitesse Absolue", "+10 Puissance, -10 Fiabilité") { 
                // Reliability drops by 10 with no floor, so 5 becomes -5.
                it.copy(team = it.team.copy(car = it.team.car.copy(enginePower = it.team.car.enginePower + 10, reliability = it.team.car.reliability - 10))) 
            },
            Choice("Équilibre Prudent", "Aucun coût immédiat") { it }
        )
    )

    fun getSpyingEvent(): NarrativeEvent = NarrativeEvent(
        id = "spying",
        title = "Espionnage Industriel",
        description = "Un contact mystérieux nommé Pulse vous approche dans l'ombre du paddock. Il prétend avoir volé les plans de l'aileron de F1-Direct. Cela pourrait vous faire gagner 2 secondes, mais si LA FEDE vous attrape, c'est la fin.",
        choices = listOf(
            Choice("Acheter les plans de Pulse (1M $)", "+20 Aéro, Risque LA FEDE") { 
                // Only aerodynamics (+20) and budget (-1000000) change. The risk named in the
                // summary has no effect in this function.
                it.copy(team = it.team.copy(car = it.team.car.copy(aerodynamics = it.team.car.aerodynamics + 20), budget = it.team.budget - 1000000)) 
            },
            Choice("Refuser et dénoncer à LA FEDE", "+10 Réputation") { 
                // Reputation has no upper cap here: 95 becomes 105.
                it.copy(team = it.team.copy(reputation = it.team.reputation + 10)) 
            }
        )
    )

    fun getMafiaDeal(): NarrativeEvent = NarrativeEvent(
        id = "mafia_deal",
        title = "Le Pacte de Pulse",
        description = "Pulse le mafieux vous propose de truquer le capteur de débit de carburant pour le prochain GP. 'Une simple manipulation informatique, personne ne verra rien', dit-il avec un sourire carnassier.",
        choices = listOf(
            Choice("Accepter le 'boost' (+50 Puissance)", "Puissance massive, -50 Réputation") { 
                // Reputation is floored at 0. From 30, the result 30 - 50 = -20 becomes 0.
                it.copy(team = it.team.copy(
                    car = it.team.car.copy(enginePower = it.team.car.enginePower + 50),
                    reputation = (it.team.reputation - 50).coerceAtLeast(0)
                )) 
            },
            Choice("Chasser Pulse du stand", "Moral pilotes +10") { 
                // Every driver's morale rises by 10 but is capped at 100, so 95 becomes 100.
                it.copy(team = it.team.copy(drivers = it.team.drivers.map { d -> d.copy(morale = (d.morale + 10).coerceAtMost(100)) })) 
            }
        )
    )

    fun getMercatoDrama(): NarrativeEvent = NarrativeEvent(
        id = "mercato_drama",
        title = "Trahison chez Team DarkWeb",
        description = "Votre pilote numéro 1 a été aperçu dans le motorhome de Team DarkWeb. Les rumeurs disent qu'il veut partir. Que faites-vous pour le retenir ?",
        choices = listOf(
            Choice("Augmenter son salaire", "-200k Budget/sem, +20 Moral") { 
                // Only the driver at index 0 changes. Their morale is set straight to 100 rather
                // than raised by 20, so 90 also becomes 100. Their weekly salary grows by 200000.
                // An empty driver list is returned as it was.
                it.copy(team = it.team.copy(drivers = it.team.drivers.mapIndexed { i, d -> 
                    if (i == 0) d.copy(salaryPerWeek = d.salaryPerWeek + 200000, morale = 100) else d 
                })) 
            },
            Choice("Menacer de le mettre à pied", "-30 Moral, 0 Budget") { 
                // Only index 0 loses 30 morale, floored at 0, so 20 becomes 0.
                it.copy(team = it.team.copy(drivers = it.team.drivers.mapIndexed { i, d -> 
                    if (i == 0) d.copy(morale = (d.morale - 30).coerceAtLeast(0)) else d 
                })) 
            }
        )
    )

    fun getSponsorCrisis(): NarrativeEvent = NarrativeEvent(
        id = "sponsor_crisis",
        title = "CRASH BOURSIER SPONSOR",
        description = "Votre sponsor principal fait faillite suite aux manipulations de Team DarkWeb. Ils retirent leur financement immédiatement. Il faut trouver une solution d'urgence.",
        choices = listOf(
            Choice("Vendre des pièces détachées", "+2M Budget, -10 Puissance") { 
                // Budget rises by 2000000 and engine power falls by 10 with no floor.
                it.copy(team = it.team.copy(
                    budget = it.team.budget + 2000000,
                    car = it.team.car.copy(enginePower = it.team.car.enginePower - 10)
                )) 
            },
            Choice("Organiser un gala de charité", "-100k Budget, +30 Réputation") { 
                // Reputation rises by 30 uncapped and budget falls by 100000, so a budget of 50000
                // ends at -50000.
                it.copy(team = it.team.copy(reputation = it.team.reputation + 30, budget = it.team.budget - 100000)) 
            }
        )
    )

    /**
     * Only the first choice spends budget (1500000). The second costs 10 engine power with no
     * floor instead.
     */
    fun getEngineBlownEvent(): NarrativeEvent = NarrativeEvent(
        id = "engine_blown",
        title = "EXPLOSION DU BLOC !",
        description = "Catastrophe à l'usine ! Le moteur de test a explosé sur le banc. Votre équipe est en état de choc. On doit tout reconstruire.",
        choices = listOf(
            Choice("Reconstruction d'urgence (1.5M $)", "-1.5M Budget, Retour à 0% usure") { 
                // Both wear values are set outright, not adjusted: engine wear becomes 50 and
                // chassis wear becomes 0, whatever they were before.
                it.copy(team = it.team.copy(
                    budget = it.team.budget - 1500000,
                    car = it.team.car.copy(engineWear = 50f, chassisWear = 0f)
                )) 
            },
            Choice("Bricolage de fortune", "-10 Puissance, +50% Risque casse") { 
                // Chassis wear is set to 80 outright. Engine wear is left as it is.
                it.copy(team = it.team.copy(car = it.team.car.copy(chassisWear = 80f, enginePower = it.team.car.enginePower - 10))) 
            }
        )
    )
}

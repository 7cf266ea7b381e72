/*
 * Draws the live race screen from the view model's race state, with a ranking column, a track map
 * with weather and radio notes, and a telemetry column holding pit and strategy controls for each
 * player driver. RaceScreen collects uiState and passes plain race data and callbacks down to
 * stateless children, which send every action back through the view model. Progress is a float
 * whose integer part counts completed laps and whose fraction places the car within the current
 * lap. TrackMap and the progress bar use only the fraction, while the ranking uses the whole
 * value. The finished-race and decision overlays come last in the outer Box, so they are drawn
 * over everything before them.
 */
package fr.pelneren.teammanagerbyblocmoteur.ui

import android.graphics.PathMeasure
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.Warning
import androidx.compose.material3.*
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.asAndroidPath
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import fr.pelneren.teammanagerbyblocmoteur.R
import fr.pelneren.teammanagerbyblocmoteur.logic.GameViewModel
import fr.pelneren.teammanagerbyblocmoteur.model.DriverRaceData
import fr.pelneren.teammanagerbyblocmoteur.model.RaceState
import fr.pelneren.teammanagerbyblocmoteur.model.RaceStrategy

@Composable
fun RaceScreen(viewModel: GameViewModel) {
    // collectAsState makes the whole screen recompose each time the view model emits a new
    // uiState.
    val state by viewModel.uiState.collectAsState()
    // With no active race the function returns before emitting anything, so not even the
    // background image is shown.
    val race = state.activeRace ?: return
    val scrollState = rememberScrollState()

    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        Image(
            painter = painterResource(R.drawable.stand),
            contentDescription = null,
            modifier = Modifier.fillMaxSize(),
            contentScale = ContentScale.Crop
        )
        // A black layer at 65% alpha sits between the stand image and the three columns.
        Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.65f)))

        Row(
            modifier = Modifier.fillMaxSize().padding(16.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // Colonne Gauche : Classement en direct
            Column(modifier = Modifier.weight(0.25f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                Text("CLASSEMENT", color = Color.Yellow, fontWeight = FontWeight.Black, fontSize = 18.sp)
                // A retired car ranks with progress -1, which RankingItem reads as DNF.
                val pilotRanks = race.driversData.map { it.key to if (it.value.isDnf) -1f else it.value.progress }
                // Rivals use the same -1 encoding. Both lists are concatenated by key, so a name
                // present in both maps would appear twice in the ranking.
                val rivalRanks = race.rivalsData.map { it.key to if (it.value.isDnf) -1f else it.value.progress }
                // Keyed on race, so the comparator is rebuilt whenever a new RaceState instance
                // arrives and always reads that instance's finishOrder.
                val rankingOrder = remember(race) {
                    // Finished cars come first, in finishing order, and unfinished cars follow by
                    // descending progress, so the -1 DNF value sorts last. Example: finishOrder
                    // [A], B at 2.3, C retired (-1) gives A, B, C.
                    Comparator<Pair<String, Float>> { p1, p2 ->
                        val o1 = race.finishOrder.indexOf(p1.first)
                        val o2 = race.finishOrder.indexOf(p2.first)
                        // Checking both indices first keeps two finished cars in the order they
                        // crossed the line, regardless of their progress values.
                        if (o1 != -1 && o2 != -1) o1.compareTo(o2)
                        else if (o1 != -1) -1
                        else if (o2 != -1) 1
                        else p2.second.compareTo(p1.second)
                    }
                }
                // sortedWith is stable, so cars with equal progress keep their order, player
                // drivers before rivals.
                val liveRanking = (pilotRanks + rivalRanks).sortedWith(rankingOrder)
                LazyColumn {
                    // index + 1 turns the list position into a 1-based rank. A name counts as a
                    // player when it is a key of driversData.
                    itemsIndexed(liveRanking) { index, data ->
                        RankingItem(index + 1, data.first, data.second, race.driversData.containsKey(data.first), race.track.laps)
                    }
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Colonne Centre : Tracé, Météo et Flux Radio
            Column(modifier = Modifier.weight(0.35f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                Text("CIRCUIT LIVE", color = Color.Cyan, fontWeight = FontWeight.Black, fontSize = 18.sp)
                Spacer(modifier = Modifier.height(16.dp))
                TrackMap(race)

                Spacer(modifier = Modifier.height(24.dp))
                Card(
                    colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.5f)),
                    shape = RoundedCornerShape(12.dp)
                ) {
                    Row(
                        modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        // The weather is compared with the exact string "Pluie". Any other value
                        // gets the star icon and yellow tint, here and in the text below.
                        Icon(
                            imageVector = if(race.weather == "Pluie") Icons.Default.Info else Icons.Default.Star,
                            contentDescription = null,
                            modifier = Modifier.size(32.dp),
                            tint = if(race.weather == "Pluie") Color.Cyan else Color.Yellow
                        )
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Text("CONDITIONS", color = Color.LightGray, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                            Text(race.weather.uppercase(), color = if(race.weather == "Pluie") Color.Cyan else Color.Yellow, fontSize = 16.sp, fontWeight = FontWeight.Black)
                        }
                    }
                }

                // The weighted spacer takes the leftover height so the notification card sits at
                // the bottom of the centre column.
                Spacer(modifier = Modifier.weight(1f))
                if (state.raceNotifications.isNotEmpty()) {
                    Card(
                        colors = CardDefaults.cardColors(containerColor = Color.Black.copy(alpha = 0.4f))
                    ) {
                        Column(modifier = Modifier.padding(8.dp)) {
                            // Every notification is one line at most. Type "RIVAL" is drawn yellow
                            // and every other type is drawn white.
                            state.raceNotifications.forEach { note ->
                                Text(note.message, color = if(note.type=="RIVAL") Color.Yellow else Color.White, fontSize = 9.sp, fontWeight = FontWeight.Bold, maxLines = 1)
                            }
                        }
                    }
                }
            }

            Spacer(modifier = Modifier.width(12.dp))

            // Colonne Droite : Télémétrie
            Column(
                modifier = Modifier.weight(.4f).verticalScroll(scrollState),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
                    Text("TÉLÉMÉTRIE", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Black, fontSize = 20.sp)
                    Spacer(modifier = Modifier.weight(1f))
                    Surface(shape = RoundedCornerShape(4.dp), color = Color.Red) {
                        // Shows the race-wide currentLap against the track's lap count, not any
                        // single driver's lap.
                        Text("TOUR ${race.currentLap}/${race.track.laps}", modifier = Modifier.padding(horizontal = 8.dp, vertical = 2.dp), color = Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
                    }
                }

                Spacer(modifier = Modifier.height(8.dp))

                // One card per player driver, in driversData iteration order. isAtPit is true only
                // for the name held in pitStopInProgress. pitTimer is a single race-wide value,
                // and only the pitting card displays it.
                race.driversData.forEach { (name, data) ->
                    DriverRaceCard(
                        name = name,
                        data = data,
                        isAtPit = race.pitStopInProgress == name,
                        remainingPitTime = race.pitTimer,
                        laps = race.track.laps,
                        onPit = { viewModel.requestPitStop(name) },
                        onStrategy = { viewModel.changeStrategy(name, it) }
                    )
                    Spacer(modifier = Modifier.height(8.dp))
                }
            }
        }

        // Drawn after the columns, so its 70% scrim covers them, and the only action left is
        // exitRace.
        if (race.isFinished) {
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.7f)), contentAlignment = Alignment.Center) {
                Button(onClick = { viewModel.exitRace() }, modifier = Modifier.fillMaxWidth(0.5f).height(80.dp), shape = RoundedCornerShape(12.dp), colors = ButtonDefaults.buttonColors(containerColor = Color.Green), elevation = ButtonDefaults.buttonElevation(defaultElevation = 8.dp)) {
                    Text("SAISON SUIVANTE", fontSize = 20.sp, fontWeight = FontWeight.Black, color = Color.Black)
                }
            }
        }

        // Modal central : décision en course
        state.pendingDecision?.let { decision ->
            Box(modifier = Modifier.fillMaxSize().background(Color.Black.copy(alpha = 0.85f)), contentAlignment = Alignment.Center) {
                // This modal is drawn after the finished overlay, so a pending decision covers it
                // as well.
                Card(modifier = Modifier.fillMaxWidth(0.65f), colors = CardDefaults.cardColors(containerColor = Color(0xFF440000)), border = BorderStroke(2.dp, Color.Red)) {
                    Column(modifier = Modifier.padding(24.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                        Icon(Icons.Default.Warning, contentDescription = null, modifier = Modifier.size(56.dp), tint = Color.Red)
                        Text(decision.title, color = Color.Red, fontSize = 26.sp, fontWeight = FontWeight.Black)
                        Spacer(modifier = Modifier.height(12.dp))
                        Text(decision.description, color = Color.White, fontSize = 16.sp, textAlign = TextAlign.Center)
                        Spacer(modifier = Modifier.height(32.dp))
                        // Each choice gets its own full-width button, and a click hands that
                        // choice object to makeRaceDecision.
                        decision.choices.forEach { choice -> Button(onClick = { viewModel.makeRaceDecision(choice) }, modifier = Modifier.fillMaxWidth().padding(vertical = 6.dp), colors = ButtonDefaults.buttonColors(containerColor = Color.Red)) { Text(choice.text.uppercase(), fontWeight = FontWeight.Black) } }
                    }
                }
            }
        }
    }
}

@Composable
fun TrackMap(race: RaceState) {
    // Inside the Canvas, size is in pixels while the path offsets below are fixed pixel values, so
    // the drawn shape depends on screen density.
    Canvas(modifier = Modifier.size(320.dp, 240.dp)) {
        // Builds one closed, winding loop starting at (50, 40). That start point is distance zero
        // on the lap, where a car with a whole-number progress is drawn.
        val trackPath = Path().apply {
            moveTo(50f, 40f)
            lineTo(size.width - 70f, 40f)
            quadraticTo(size.width - 20f, 40f, size.width - 20f, 80f)
            lineTo(size.width - 20f, 130f)
            cubicTo(size.width - 20f, 180f, size.width - 100f, 180f, size.width - 100f, 150f)
            lineTo(size.width - 100f, 100f)
            quadraticTo(size.width - 100f, 70f, size.width - 150f, 70f)
            lineTo(100f, 70f)
            cubicTo(50f, 70f, 50f, 130f, 100f, 130f)
            lineTo(size.width - 150f, 130f)
            quadraticTo(size.width - 120f, 130f, size.width - 120f, 160f)
            lineTo(size.width - 120f, 190f)
            quadraticTo(size.width - 120f, 210f, size.width - 150f, 210f)
            lineTo(70f, 210f)
            quadraticTo(20f, 210f, 20f, 160f)
            lineTo(20f, 70f)
            quadraticTo(20f, 40f, 50f, 40f)
            // close joins the last point back to the start, so the measured length covers the full
            // loop.
            close()
        }
        // The track is drawn before any marker, so all cars appear on top of the grey stroke.
        drawPath(trackPath, color = Color.DarkGray, style = Stroke(width = 16f, cap = StrokeCap.Round, join = StrokeJoin.Round))
        val androidPath = trackPath.asAndroidPath()
        // forceClosed = true makes PathMeasure include the closing segment in its length.
        val pathMeasure = PathMeasure(androidPath, true)
        val length = pathMeasure.length
        race.rivalsData.forEach { (_, data) ->
            if (!data.isDnf) {
                // Only the lap fraction matters here. For example, progress 2.25 on a path of
                // length 800 gives a distance of 0.25 × 800 = 200 from the start.
                val distance = (data.progress % 1f) * length
                // getPosTan writes the x and y of that distance into pos. The tangent is not
                // needed, so null is passed.
                val pos = FloatArray(2); pathMeasure.getPosTan(distance, pos, null)
                // Rivals are a small black ring with a white centre, drawn before the player cars
                // so player markers stay on top.
                drawCircle(Color.Black, radius = 7f, center = Offset(pos[0], pos[1]))
                drawCircle(Color.White, radius = 5f, center = Offset(pos[0], pos[1]))
            }
        }
        // Only two colours are listed. getOrElse gives any third or later player driver plain red.
        val pilotColors = listOf(Color(0xFFFF3B30), Color(0xFFFF9500))
        // The colour index follows the iteration order of driversData, the same order the
        // telemetry cards use.
        race.driversData.values.forEachIndexed { index, data ->
            if (!data.isDnf) {
                val distance = (data.progress % 1f) * length
                val pos = FloatArray(2); pathMeasure.getPosTan(distance, pos, null)
                val color = pilotColors.getOrElse(index) { Color.Red }
                // A translucent 22-pixel halo, then a black ring, the driver colour and a white
                // centre dot, layered from largest to smallest.
                drawCircle(color = color.copy(alpha = 0.3f), radius = 22f, center = Offset(pos[0], pos[1]))
                drawCircle(color = Color.Black, radius = 10f, center = Offset(pos[0], pos[1]))
                drawCircle(color = color, radius = 8f, center = Offset(pos[0], pos[1]))
                drawCircle(color = Color.White, radius = 2f, center = Offset(pos[0], pos[1]))
            }
        }
    }
}

@Composable
fun RankingItem(pos: Int, name: String, progress: Float, isPlayer: Boolean, laps: Int) {
    // Une progression négative signale un abandon
    val isDnf = progress < -0.5f
    val backgroundColor = if (isPlayer) MaterialTheme.colorScheme.primary.copy(alpha = 0.4f) else Color.DarkGray.copy(alpha = 0.5f)
    Surface(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp), shape = RoundedCornerShape(4.dp), color = backgroundColor) {
        Row(modifier = Modifier.padding(8.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.Start) {
            // Positions 1 to 3 are yellow unless the car has retired.
            Text("$pos", modifier = Modifier.width(24.dp), color = if (pos <= 3 && !isDnf) Color.Yellow else Color.White, fontSize = 12.sp, fontWeight = FontWeight.Black)
            Text(name, modifier = Modifier.weight(1f), color = if (isDnf) Color.Red else Color.White, fontSize = 11.sp, maxLines = 1)

            // Status Text
            if (isDnf) {
                Text("DNF", color = Color.Red, fontSize = 9.sp, fontWeight = FontWeight.Black)
            } else {
                // One is added because the integer part counts completed laps. For example, with 5
                // laps, progress 2.4 shows T3. The cap keeps a value such as 5.1 from reading T6,
                // although that case shows the flag below anyway.
                val currentLap = (progress.toInt() + 1).coerceAtMost(laps)
                // Once progress reaches the lap count, the car is shown as finished and the lap
                // label is not drawn.
                if (progress >= laps) {
                    Text("🏁", color = Color.Green, fontSize = 10.sp)
                } else {
                    Text("T$currentLap", color = Color.LightGray, fontSize = 9.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
    }
}

@Composable
fun DriverRaceCard(name: String, data: DriverRaceData, isAtPit: Boolean, remainingPitTime: Int, laps: Int, onPit: () -> Unit, onStrategy: (RaceStrategy) -> Unit) {
    // Once the car has retired, the card drops its stats, pit button and strategy buttons and
    // keeps only the name, the status and an empty progress bar.
    val isBroken = data.isDnf

    Card(colors = CardDefaults.cardColors(containerColor = if(isBroken) Color(0xFF330000) else Color.DarkGray.copy(alpha = 0.7f))) {
        Column(modifier = Modifier.padding(12.dp)) {
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.CenterVertically) {
                Text(name, color = if(isBroken) Color.Red else Color.White, fontWeight = FontWeight.Black, fontSize = 14.sp)

                if (isAtPit) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        CircularProgressIndicator(modifier = Modifier.size(12.dp), color = Color.Yellow, strokeWidth = 2.dp)
                        Spacer(modifier = Modifier.width(8.dp))
                        // Integer division truncates, so a pitTimer of 23 is shown as 4s.
                        Text("ARRÊT STAND: ${remainingPitTime / 5}s", color = Color.Yellow, fontSize = 10.sp, fontWeight = FontWeight.Black)
                    }
                }

                if (isBroken) {
                    Text("HORS COURSE", color = Color.Red, fontWeight = FontWeight.Black, fontSize = 10.sp)
                }
            }
            if (!isBroken) {
                Spacer(modifier = Modifier.height(8.dp))
                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween, verticalAlignment = Alignment.Top) {
                    // Tyre wear turns red below 25, while the pit button below turns red below 30.
                    // Between the two thresholds the value is green but the button is red.
                    InfoColumn("PNEUS", "${data.tireWear.toInt()}%", if(data.tireWear < 25f) Color.Red else Color.Green)
                    // Engine temperature above 125 is shown in red, otherwise in cyan.
                    InfoColumn("TEMP", "${data.engineTemp.toInt()}°C", if(data.engineTemp > 125f) Color.Red else Color.Cyan)
                    // Pitting is refused while this driver is already in the pit. It is also
                    // refused once the car has covered the track's lap count.
                    val canPit = !isAtPit && data.progress < laps
                    Button(
                        onClick = onPit,
                        modifier = Modifier.height(28.dp),
                        colors = ButtonDefaults.buttonColors(containerColor = if(data.tireWear < 30f) Color.Red else Color.DarkGray),
                        contentPadding = PaddingValues(horizontal = 4.dp),
                        enabled = canPit
                    ) { Text("PIT", fontSize = 9.sp, fontWeight = FontWeight.Black) }
                }
                Spacer(modifier = Modifier.height(8.dp))
                // The three buttons all report through onStrategy. The one matching data.strategy
                // is highlighted.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp), verticalAlignment = Alignment.Top) {
                    StrategyButton("ATT", RaceStrategy.ATTACK, data.strategy) { onStrategy(RaceStrategy.ATTACK) }
                    StrategyButton("BAL", RaceStrategy.BALANCED, data.strategy) { onStrategy(RaceStrategy.BALANCED) }
                    StrategyButton("ECO", RaceStrategy.CONSERVE, data.strategy) { onStrategy(RaceStrategy.CONSERVE) }
                }
            }
            Spacer(modifier = Modifier.height(8.dp))
            // The animation targets only the lap fraction. When a lap wraps, for example from 0.95
            // to 0.05, the bar animates backwards across its width.
            val animatedProgress by animateFloatAsState(targetValue = data.progress % 1f)
            // A retired car shows an empty bar whatever its animated value.
            LinearProgressIndicator(
                progress = { if(isBroken) 0f else animatedProgress },
                modifier = Modifier.fillMaxWidth().height(6.dp),
                color = if (isBroken) Color.Red else MaterialTheme.colorScheme.primary,
                trackColor = Color.White.copy(alpha=0.1f)
            )
        }
    }
}

@Composable
fun StrategyButton(label: String, strategy: RaceStrategy, current: RaceStrategy, onClick: () -> Unit) {
    // The selected state comes from plain equality with the driver's current strategy. The button
    // never tracks its own selection, so the highlight changes only after the view model updates
    // the strategy.
    val isSelected = strategy == current
    Button(
        onClick = onClick,
        modifier = Modifier.height(28.dp),
        contentPadding = PaddingValues(horizontal = 8.dp),
        shape = RoundedCornerShape(4.dp),
        colors = ButtonDefaults.buttonColors(
            containerColor = if (isSelected) MaterialTheme.colorScheme.primary else Color.Black.copy(alpha = 0.5f),
            contentColor = if (isSelected) Color.Black else Color.White
        )
    ) { Text(label, fontSize = 8.sp, fontWeight = FontWeight.Black) }
}

@Composable
fun InfoColumn(label: String, value: String, color: Color) {
    // Stacks a small grey label over a bold value whose colour the caller picks from its own
    // thresholds.
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(label, color = Color.LightGray, fontSize = 8.sp)
        Text(value, color = color, fontSize = 12.sp, fontWeight = FontWeight.Black)
    }
}

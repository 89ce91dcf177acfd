/*
 * Plays the main flows from the main menu: choosing a difficulty, the tutorial, moving and turning
 * cubes, solving a board, the in-game menu, Continue and resetting progress. game() waits until a
 * board is on screen and idle. Most tests then set the board with Phone.nearlySolved and follow
 * PuzzleScreen's state and messagePhase fields.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 3 to 7, 11 and 12: from the main menu into a game, playing, solving, and back. */
public class PlayTest extends AtTheMainMenu {

    private Object game() throws Exception {
        // As these tests use it, state 0 is a board waiting for input, 1 a cube taken, 2 a turn, 3
        // a new board, 4 a solve and 6 sparkles.
        phone.await("the board", () -> "PuzzleScreen".equals(phone.screenName())
                && phone.num(phone.screen(), "state") == 0);
        return phone.screen();
    }

    private int top(Object screen, int col, int row) throws Exception {
        // boardColors is indexed row, column, face, and face 0 is the top.
        return ((int[][][]) phone.get(screen, "boardColors"))[row][col][0];
    }

    /** Mode 6 New game, then Yes to Reset progress?: the difficulty menu. */
    private void resetAndAskDifficulty() throws Exception {
        // From mode 6, Down, Fire picks New game and asks Reset progress? in mode 7; Down, Fire
        // answers Yes and opens the difficulty menu, mode 1.
        phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals("7/1", phone.menu());
        phone.key(Phone.DOWN, Phone.FIRE);
        assertEquals("1/0", phone.menu());
    }

    /** Menu key, Exit, Yes: back to the main menu. */
    private void leaveGame() throws Exception {
        // Menu opens mode 2, Down twice and Fire pick Exit, and Down, Fire answer Yes to its
        // question.
        phone.key(Phone.MENU, Phone.DOWN, Phone.DOWN, Phone.FIRE, Phone.DOWN, Phone.FIRE);
        phone.await("the main menu", () -> "SelectMenu".equals(phone.screenName()));
    }

    @Test
    public void newGameAsksDifficultyPlaysTheTutorialOnceThenStartsAtOnce() throws Exception {
        resetAndAskDifficulty();
        // The third row of the difficulty menu goes back to the top menu, now mode 0 because
        // progress was reset.
        phone.key(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("0/0", phone.menu());
        phone.key(Phone.FIRE, Phone.FIRE);
        phone.await("the tutorial", () -> "StoryScreen".equals(phone.screenName()));
        phone.key(Phone.MENU);
        assertEquals("5/0", phone.menu());
        // In the tutorial's menu, mode 5, Down, Fire leaves the story for the game and sets
        // endingSeen, so the second game below starts without it.
        phone.key(Phone.DOWN, Phone.FIRE);
        assertFalse(phone.flag(game(), "gameMode"));
        assertTrue(phone.flag("AppCore", "endingSeen"));

        leaveGame();
        phone.key(Phone.FIRE, Phone.DOWN, Phone.FIRE);
        assertTrue(phone.flag(game(), "gameMode"));
    }

    @Test
    public void cursorTakesAndTurnsACubeAndAMatchSparkles() throws Exception {
        phone.key(Phone.FIRE);
        Object screen = game();
        phone.nearlySolved(0, 2);
        int[][][] colors = (int[][][]) phone.get(screen, "boardColors");
        // Breaking cube 2,3's top keeps the coming turn from solving the board, so the match shows
        // sparkles instead.
        colors[3][2][0] = 1;
        // After left, up, right and down the cursor is at 1,1; Up, Left below then bring it to
        // 0,0.
        phone.key(Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.DOWN);
        assertEquals(1, phone.num(screen, "x"));
        assertEquals(1, phone.num(screen, "y"));
        phone.key(Phone.UP, Phone.LEFT, Phone.FIRE);
        assertEquals(1, phone.num(screen, "state"));
        // Face 4 is read before the turn, because Up rolls it onto the top.
        int below = colors[0][0][4];
        phone.key(Phone.UP);
        phone.await("the turn", () -> phone.num(screen, "state") == 2);
        phone.await("the turn's end", () -> phone.num(screen, "state") == 1);
        assertEquals(below, top(screen, 0, 0));
        phone.await("the sparkles", () -> phone.num(screen, "state") == 6);
        phone.await("the sparkles' end", () -> phone.num(screen, "state") == 1);
        // Fire puts the cube down, back to state 0.
        phone.key(Phone.FIRE);
        assertEquals(0, phone.num(screen, "state"));
    }

    @Test
    public void solvedBoardShowsNameMessageLevelPartsAndReshuffles() throws Exception {
        phone.key(Phone.FIRE);
        Object screen = game();
        phone.nearlySolved(0, 2);
        // Cleared first, so the check after solving shows that solving sets it.
        phone.set("AppCore", "hasProgress", false);
        // Fire takes cube 0,0 and Up makes its last turn, which solves the board.
        phone.key(Phone.FIRE, Phone.UP);
        phone.await("the grid sliding away", () -> phone.num(screen, "messagePhase") == 1);
        phone.await("the grid gone", () -> phone.flag(screen, "stepDone"));
        assertEquals(phone.text(26), phone.get(screen, "screenTitle"));
        assertTrue(phone.flag("AppCore", "hasProgress"));
        phone.key(Phone.FIRE);
        phone.await("the message", () -> phone.num(screen, "messagePhase") == 4);
        phone.frames(2);
        assertArrayEquals(((String) phone.text(32)).split("\\|"), (String[]) phone.get(screen, "messageLines"));
        phone.key(Phone.FIRE);
        // Phase 8 with stepDone means the level screen has finished coming in.
        phone.await("the level", () -> phone.num(screen, "messagePhase") == 8 && phone.flag(screen, "stepDone"));
        // The first solve of picture 0 records level 1 in both faceLevels and the gallery's
        // frameLimits.
        assertEquals(1, ((int[]) phone.get("PuzzleScreen", "faceLevels"))[0]);
        assertEquals(1, ((int[]) phone.get("ReelScene", "frameLimits"))[0]);
        phone.frames(2);
        int[][] parts = (int[][]) phone.get("PuzzleScreen", "overlayXY");
        // The 120x160 board is centred on the 176x220 screen and lowered by 4, so its corner is at
        // 28, 34; 10 pixels into part 0 must show its dark fill.
        int boardX = (176 - 120) / 2;
        int boardY = (220 - 160) / 2 + 4;
        assertEquals(0x202020, phone.display().getRGB(boardX + parts[0][0] + 10, boardY + parts[0][1] + 10) & 0xFFFFFF);
        phone.key(Phone.FIRE);
        phone.await("the new board", () -> phone.num(screen, "state") == 3);
        phone.await("the new board shown", () -> phone.num(screen, "state") == 0);
        assertFalse((Boolean) phone.call(screen, "checkSolved"));
    }

    @Test
    public void hardModeDrawsTurnedFacesAndNeedsThemUpright() throws Exception {
        resetAndAskDifficulty();
        phone.key(Phone.DOWN, Phone.FIRE);
        phone.await("the tutorial", () -> "StoryScreen".equals(phone.screenName()));
        phone.key(Phone.MENU, Phone.DOWN, Phone.FIRE);
        Object screen = game();
        assertTrue(phone.flag(screen, "gameMode"));
        // Cube 0,0 shows picture 0 like the rest, but turned a quarter.
        phone.nearlySolved(0, 1, 3, 2);
        assertEquals(0, top(screen, 0, 0));
        assertNotEquals(0, ((int[][][]) phone.get(screen, "boardLabels"))[0][0][0]);
        // Five frames, so the board is redrawn with the new labels.
        phone.frames(5);
        assertEquals(0, phone.num(screen, "state"));
        int boardX = (176 - 120) / 2;
        int boardY = (220 - 160) / 2 + 4;
        // The picture's bar runs along the top edge of an upright cell only.
        assertEquals(0xFFFFFF, phone.display().getRGB(boardX + 60, boardY + 45) & 0xFFFFFF);
        assertNotEquals(0xFFFFFF, phone.display().getRGB(boardX + 20, boardY + 5) & 0xFFFFFF);

        phone.key(Phone.FIRE);
        // Each key turns cube 0,0 once and waits for the turn to end before the next key; after
        // the last turn the face is upright and the board solves.
        for (int key : new int[] {Phone.UP, Phone.RIGHT, Phone.DOWN}) {
            phone.key(key);
            phone.await("the turn", () -> phone.num(screen, "state") == 1);
        }
        phone.await("the solve", () -> phone.num(screen, "state") == 4);
    }

    @Test
    public void inGameMenuContinuesAndQuitsToTheMainMenu() throws Exception {
        phone.key(Phone.FIRE);
        Object screen = game();
        phone.key(Phone.MENU);
        // The menu key sets exitRequested and shows the in-game menu, mode 2, and Fire on Continue
        // clears it again.
        assertTrue(phone.flag("PuzzleScreen", "exitRequested"));
        assertEquals("2/0", phone.menu());
        phone.key(Phone.FIRE);
        assertFalse(phone.flag("PuzzleScreen", "exitRequested"));
        // Down twice and Fire ask a question in mode 3, and Fire on its first choice returns to
        // the same game object.
        phone.key(Phone.MENU, Phone.DOWN, Phone.DOWN, Phone.FIRE);
        assertEquals("3/1", phone.menu());
        phone.key(Phone.FIRE);
        assertEquals("2/0", phone.menu());
        assertEquals(screen, phone.screen());
        leaveGame();
        assertEquals("6/0", phone.menu());
    }

    @Test
    public void continueStartsTheDifficultyLastPlayed() throws Exception {
        resetAndAskDifficulty();
        phone.key(Phone.DOWN, Phone.FIRE, Phone.MENU, Phone.DOWN, Phone.FIRE);
        assertTrue(phone.flag(game(), "gameMode"));
        // Progress is forced, so after leaving, the main menu offers Continue first in mode 6.
        phone.set("AppCore", "hasProgress", true);
        leaveGame();
        // Fire on Continue starts the hard game played last.
        phone.key(Phone.FIRE);
        assertTrue(phone.flag(game(), "gameMode"));
    }

    @Test
    public void newGameOverProgressResetsItWhenAsked() throws Exception {
        // These are the game's own static arrays, so the checks below see its changes in place.
        int[] levels = (int[]) phone.get("PuzzleScreen", "faceLevels");
        int[] progress = (int[]) phone.get("PuzzleScreen", "faceProgress");
        // Picture 3 gets level 0 and progress 5, as if it had been played.
        levels[3] = 0;
        progress[3] = 5;
        // New game, then Fire on choice 1 of Reset progress? keeps the progress and returns to
        // mode 6.
        phone.key(Phone.DOWN, Phone.FIRE, Phone.FIRE);
        assertEquals("6/0", phone.menu());
        assertEquals(0, levels[3]);
        resetAndAskDifficulty();
        assertArrayEquals(new int[] {2, 2, 2, 2, 2, 2}, levels);
        assertArrayEquals(new int[6], progress);
        assertFalse(phone.flag("AppCore", "hasProgress"));
    }
}

/*
 * Checks PuzzleScreen's rules by reflection through Phone. Each test builds boards with the
 * boolean constructor, writes pictures and labels straight into the board's live arrays, and
 * drives the board with rotateFace, checkSolved, render and onKey. Level and progress sit in
 * static arrays of PuzzleScreen, so solves made on fresh boards within one test add up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The rules of PuzzleScreen that play rests on: turns, solved boards, the reveal pass and the
 * steps of levels and progress. Boards of their own are drawn here frame by frame, with the
 * phone's own loop stopped.
 */
public class PuzzleRulesTest {

    /**
     * Six face pictures of one cube, with index 0 on top as allShow uses it; tests place a clone
     * on the board, so this array is never turned.
     */
    private static final int[] CUBE = {0, 1, 2, 4, 3, 5};

    private Phone phone;
    private Object graphics;

    @Before
    public void start() throws Exception {
        phone = Phone.full();
        // Stopping the phone's loop leaves the render calls below as the only frames drawn, while
        // the game's classes stay reachable through type, get and call.
        phone.close();
        Object image = phone.type("javax.microedition.lcdui.Image")
                .getMethod("createImage", int.class, int.class).invoke(null, 176, 220);
        graphics = phone.call(image, "getGraphics");
    }

    @After
    public void close() throws Exception {
        phone.close();
    }

    private Object board(boolean hard) throws Exception {
        return phone.type("PuzzleScreen").getConstructor(boolean.class).newInstance(hard);
    }

    /**
     * Returns the board's own array, indexed row, column, face, so writes change the board;
     * rotateFace takes column then row, as rotateFace(2, 1, k) changes entry [1][2].
     */
    private int[][][] colors(Object board) throws Exception {
        return (int[][][]) phone.get(board, "boardColors");
    }

    private int[][][] labels(Object board) throws Exception {
        return (int[][][]) phone.get(board, "boardLabels");
    }

    /** Every cube shows picture on top. */
    private void allShow(Object board, int picture) throws Exception {
        for (int[][] row : colors(board)) {
            for (int[] cube : row) {
                cube[0] = picture;
            }
        }
    }

    private boolean solved(Object board) throws Exception {
        return (Boolean) phone.call(board, "checkSolved");
    }

    private void render(Object board, int frames) throws Exception {
        for (int i = 0; i < frames; i++) {
            phone.call(board, "render", graphics);
        }
    }

    @Test
    public void turnsAreUndoneByTheirOppositeAndFourMakeAWhole() throws Exception {
        Object board = board(false);
        colors(board)[1][2] = CUBE.clone();
        labels(board)[1][2] = new int[] {0, 1, 2, 3, 0, 1};
        // Directions 1 and 2 undo each other, as do 3 and 4; each single turn must move the
        // pictures and keep every label within 0 to 3.
        int[][] opposites = {{1, 2}, {2, 1}, {3, 4}, {4, 3}};
        for (int[] pair : opposites) {
            phone.call(board, "rotateFace", 2, 1, pair[0]);
            assertFalse(Arrays.equals(CUBE, colors(board)[1][2]));
            for (int label : labels(board)[1][2]) {
                assertTrue("label " + label, label >= 0 && label <= 3);
            }
            phone.call(board, "rotateFace", 2, 1, pair[1]);
            assertArrayEquals(CUBE, colors(board)[1][2]);
            assertArrayEquals(new int[] {0, 1, 2, 3, 0, 1}, labels(board)[1][2]);
        }
        // Four turns in any one direction bring back both the pictures and the labels.
        for (int k = 1; k <= 4; k++) {
            for (int i = 0; i < 4; i++) {
                phone.call(board, "rotateFace", 2, 1, k);
            }
            assertArrayEquals(CUBE, colors(board)[1][2]);
            assertArrayEquals(new int[] {0, 1, 2, 3, 0, 1}, labels(board)[1][2]);
        }
        phone.call(board, "rotateFace", 2, 1, 7);
        assertArrayEquals(CUBE, colors(board)[1][2]);
    }

    @Test
    public void solvedMeansOnePictureAndInHardModeUprightFaces() throws Exception {
        Object easy = board(false);
        allShow(easy, 3);
        assertTrue(solved(easy));
        // Easy mode looks only at the pictures on top, so a turned label does not matter, but one
        // different picture does.
        labels(easy)[2][1][0] = 2;
        assertTrue(solved(easy));
        colors(easy)[3][2][0] = 4;
        assertFalse(solved(easy));

        Object hard = board(true);
        allShow(hard, 3);
        assertTrue(solved(hard));
        // On a fresh hard board every top label passes, so setting one to 2 is the only change,
        // and it alone unsolves the board.
        labels(hard)[2][1][0] = 2;
        assertFalse(solved(hard));
    }

    @Test
    public void revealPassReshufflesABoardLeftSolved() throws Exception {
        Object board = board(false);
        render(board, 1);
        assertEquals(3, phone.num(board, "state"));
        allShow(board, 0);
        // With the board left solved during the pass, twelve frames in all end the pass, which
        // starts over from step 0 with a new shuffle instead of going to play; twelve more frames
        // reach state 0.
        render(board, 11);
        assertEquals(3, phone.num(board, "state"));
        assertEquals(0, phone.num(board, "revealStep"));
        assertFalse(solved(board));
        render(board, 12);
        assertEquals(0, phone.num(board, "state"));
    }

    /** Solves a board of picture and goes through the sequence; returns the message shown. */
    private int solve(int picture) throws Exception {
        Object board = board(false);
        render(board, 12);
        allShow(board, picture);
        String[] message = null;
        // Runs at most 3000 frames until phase 8 has its step done, pressing key 5, the FIRE
        // action, whenever a step waits or phase 4 shows the message; only the first message seen
        // at phase 4 is kept.
        for (int i = 0; i < 3000 && !(phone.num(board, "messagePhase") == 8 && phone.flag(board, "stepDone")); i++) {
            render(board, 1);
            if (phone.num(board, "messagePhase") == 4 && message == null) {
                message = (String[]) phone.get(board, "messageLines");
            }
            if (phone.flag(board, "stepDone") || phone.num(board, "messagePhase") == 4) {
                phone.call(board, "onKey", 5);
            }
        }
        // Matches the kept lines against text ids 32 to 62, each split on '|' as messageLines
        // holds them; -1 means none matched.
        for (int id = 32; id <= 62; id++) {
            if (Arrays.equals(phone.text(id).split("\\|"), message)) {
                return id;
            }
        }
        return -1;
    }

    /**
     * Formats level/progress for one picture, for example "1/4" after the first solve of picture
     * 0.
     */
    private String after(int picture) throws Exception {
        return ((int[]) phone.get("PuzzleScreen", "faceLevels"))[picture] + "/"
                + ((int[]) phone.get("PuzzleScreen", "faceProgress"))[picture];
    }

    @Test
    public void solvesLowerAPicturesLevelStepByStep() throws Exception {
        assertEquals(32, solve(0));
        assertEquals("1/4", after(0));
        assertEquals(1, ((int[]) phone.get("ReelScene", "frameLimits"))[0]);
        assertEquals(33, solve(0));
        assertEquals("0/5", after(0));
        // At level 0 the messages alternate between 34 and 35, and progress goes only from 5 to 6
        // over these three solves.
        assertEquals(34, solve(0));
        assertEquals(35, solve(0));
        assertEquals(34, solve(0));
        assertEquals("0/6", after(0));
    }

    @Test
    public void aGatedPictureWaitsForItsGateBeforeItsLevelDrops() throws Exception {
        assertEquals(36, solve(1));
        assertEquals("2/1", after(1));
        assertEquals(37, solve(1));
        assertEquals(38, solve(1));
        assertEquals(37, solve(1));
        ((int[]) phone.get("PuzzleScreen", "faceLevels"))[5] = 0;
        assertEquals(39, solve(1));
        assertEquals("1/4", after(1));
    }
}

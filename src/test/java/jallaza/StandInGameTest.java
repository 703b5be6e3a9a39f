/*
 * Runs whole game sessions by starting the stubs/play script as a separate bash process, writing
 * console lines to it and keeping only the output lines that begin with tags such as [CHAT],
 * [POS], [WORLD] or [ERROR]. Within a test, every run shares one temp game folder, so the files
 * one run leaves behind, such as the pending selection, the global Private Cyberspace and its
 * data, shape the next run. Running keeps one game alive while a second one is played, which is
 * how the lock between two instances is tested.
 */
package jallaza;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs, each through the start command stubs/play, fed console lines as a user types them. */
class StandInGameTest {
    @TempDir
    Path gameDir;

    /**
     * Standard error is discarded, so only standard output is read and an unread error stream
     * cannot stall the process.
     */
    private Process start(String username) throws Exception {
        return new ProcessBuilder("bash", "stubs/play", "--gameDir", gameDir.toString(), "--username", username)
                .redirectError(ProcessBuilder.Redirect.DISCARD)
                .start();
    }

    /** Runs the lines in a fresh game and returns the printed lines that start with one of the tags. */
    private List<String> playAs(String username, String lines, String... tags) throws Exception {
        Process game = start(username);

        // Closing the writer ends the game's input once all lines are sent, which lets the game
        // finish so the read below can reach the end of output.
        try (Writer input = game.outputWriter()) {
            input.write(lines);
        }

        // lines() reads until the process closes its output, so the list covers everything printed
        // during the run.
        return game.inputReader().lines()
                .filter(line -> Arrays.stream(tags).anyMatch(line::startsWith))
                .toList();
    }

    private List<String> play(String lines, String... tags) throws Exception {
        return playAs("Player", lines, tags);
    }

    /** A game kept running while another one is played; closing its input ends it. */
    private record Running(Process game, Writer input, BufferedReader output) implements AutoCloseable {
        Running(Process game) {
            this(game, game.outputWriter(), game.inputReader());
        }

        /**
         * The writer buffers, and this game keeps running, so the lines must be flushed before
         * waiting for an answer.
         */
        void await(String lines, String tag) throws Exception {
            input.write(lines);
            input.flush();

            // If the game exits before printing the tag, readLine returns null and this throws
            // instead of looping forever.
            while (!output.readLine().startsWith(tag)) {
                // reads on until the game has printed the awaited line
            }
        }

        @Override
        public void close() throws Exception {
            // Closing the input lets the game end on its own, so waitFor returns.
            input.close();
            game.waitFor();
        }
    }

    private Path root() {
        return gameDir.resolve("jallaza/forge_1_20_1");
    }

    /** World A's Private Cyberspace becomes the global one. */
    private void selectA() throws Exception {
        // The first run selects A and quits, and reopening A applies that selection, making A's
        // copy the global one.
        play("open A\n/continuum initialize\nquit\nopen A\n");
    }

    /**
     * Prefix of a position line inside the Private Cyberspace dimension; x, y and z follow.
     */
    private static final String CYBERSPACE = "[POS] cyberspace:cyberspace_dimension ";

    @Test
    void loadFindsTheModRegistersItsSubscribersAndAppliesItsMixins() throws Exception {
        // The not-initialized notice appears when A opens, before the two chat lines of the
        // initialize reply, giving three lines in all.
        List<String> out = play("open A\n/continuum initialize\n", "[CHAT]", "[Continuum] Not initialized");

        assertEquals("[Continuum] Not initialized yet. Using local Private Cyberspace.", out.get(0));
        assertEquals(3, out.size());
    }

    @Test
    void initializeSelectsOnceAndRefusesTheConsole() throws Exception {
        // After A is selected, the console has no player, so initialize sent from it fails with
        // the player-required error.
        assertEquals(List.of(
                "[CHAT] This save has been selected as the global Private Cyberspace.",
                "[CHAT] Save and quit, then reopen this same world.",
                "[ERROR] A player is required to run this command here"),
                play("open A\n/continuum initialize\nconsole /continuum initialize\nquit\nopen A\n", "[CHAT]", "[ERROR]"));

        // A second initialize in A reports that A is already selected, while B, with a selection
        // present, is only asked to confirm.
        assertEquals(List.of(
                "[CHAT] This save is already the selected global Private Cyberspace.",
                "[CHAT] A global Private Cyberspace already exists.",
                "[CHAT] Use /continuum initialize confirm to replace it with this save."),
                play("open A\n/continuum initialize\nopen B\n/continuum initialize\n", "[CHAT]"));
        // No pending selection file remains: A's was applied on reopening, and B's initialize only
        // printed a prompt.
        assertFalse(Files.exists(root().resolve("pending_selection.properties")));
    }

    @Test
    void confirmRecordsAReplacementButNotForTheSelectedSave() throws Exception {
        selectA();

        // Confirm in A, the save already selected, is refused; in B it records a pending
        // replacement.
        assertEquals(List.of(
                "[CHAT] This save is already the selected global Private Cyberspace.",
                "[CHAT] Replacement confirmed.",
                "[CHAT] This save will become the global Private Cyberspace when you reopen it.",
                "[CHAT] The current global Private Cyberspace will be backed up first."),
                play("open A\n/continuum initialize confirm\nopen B\n/continuum initialize confirm\n", "[CHAT]"));
        assertTrue(Files.readString(root().resolve("pending_selection.properties")).contains("replaceExisting=true"));
    }

    @Test
    void saveAndQuitArmsThePendingSelectionAndReleasesTheLock() throws Exception {
        selectA();
        // Quitting from B after confirming arms its pending selection.
        play("open B\n/continuum initialize confirm\nquit\n");
        assertTrue(Files.readString(root().resolve("pending_selection.properties")).contains("readyToApply=true"));

        try (Running first = new Running(start("Player"))) {
            // The await returns once the first game, which keeps running, prints that the lock is
            // released after quitting A.
            first.await("open A\nquit\n", "[Continuum] Global Private Cyberspace lock released.");

            // Another user's game can now load A with no error and lands at the overworld spawn,
            // so the lock really was given up.
            assertEquals(List.of("[POS] minecraft:overworld 0.0 64.0 0.0"), playAs("Other", "open A\n", "[POS]", "[ERROR]"));
        }
    }

    @Test
    void worldLoadMovesTheSelectedLocalCopyOverTheGlobalOneAndHandsItToEverySave() throws Exception {
        selectA();
        // Save C gets a local copy marked C and the global copy a marker A, so file contents show
        // which copy survives.
        Path local = gameDir.resolve("saves/C/dimensions/cyberspace/cyberspace_dimension");
        Path global = root().resolve("private_cyberspace");
        Files.createDirectories(local);
        Files.writeString(local.resolve("local.txt"), "C");
        Files.writeString(global.resolve("global.txt"), "A");

        // Entries 2 and 3 come from the reopened C: its overworld stays in save C, while the
        // cyberspace dimension now points at the global folder.
        assertEquals(List.of(
                "[WORLD] minecraft:overworld -> " + gameDir.resolve("saves/C"),
                "[WORLD] cyberspace:cyberspace_dimension -> " + global),
                play("open C\n/continuum initialize confirm\nquit\nopen C\n", "[WORLD]").subList(2, 4));

        assertEquals("C", Files.readString(global.resolve("local.txt")));
        assertFalse(Files.exists(global.resolve("global.txt")));
        // The replaced global copy, still holding its marker A, went into a backup first.
        try (Stream<Path> backups = Files.list(root().resolve("backups"))) {
            assertTrue(Files.exists(backups.findFirst().orElseThrow().resolve("global.txt")));
        }
    }

    @Test
    void aSecondInstanceCannotLoadAWorldWhileTheFirstHoldsTheLock() throws Exception {
        selectA();

        // The first game keeps A open until the try block closes it.
        try (Running first = new Running(start("Player"))) {
            first.await("open A\n", "[POS]");

            // Even another save, B, is refused, since one lock guards the single global Private
            // Cyberspace for every save.
            assertEquals(List.of(
                    "[ERROR] Cyberspace: Continuum is already using this global Private Cyberspace in another Minecraft instance."),
                    playAs("Other", "open B\n", "[POS]", "[ERROR]"));
        }
    }

    @Test
    void slotsAreClaimedAndAnsweredGlobally() throws Exception {
        selectA();
        // Player enters first and takes slot 0, so Other, entering from save B, gets slot 1 and
        // lands at x 1 × 1000 = 1000.
        play("open A\nenter\n");

        assertEquals(List.of(CYBERSPACE + "1000.0 64.0 0.0"), playAs("Other", "open B\nenter\n", CYBERSPACE));
        assertTrue(Files.exists(root().resolve("private_cyberspace/data/continuum_private_data.dat")));
    }

    @Test
    void ownPositionIsSavedAndAnsweredGlobally() throws Exception {
        selectA();

        // The first entry uses slot 0 at the default y of 64; leaving at 10 70 10 saves that spot
        // globally, and entering from B returns there.
        assertEquals(List.of(CYBERSPACE + "0.0 64.0 0.0", CYBERSPACE + "10.0 70.0 10.0"),
                play("open A\nenter\nmove 10 70 10\nleave\nopen B\nenter\n", CYBERSPACE));
    }

    @Test
    void joiningInsideThePrivateCyberspaceRestoresTheGlobalPositionAndSyncs() throws Exception {
        selectA();
        // This run ends while the player is still inside the Private Cyberspace in B, at 20 80 20.
        play("open A\nenter\nmove 10 70 10\nleave\nopen B\nenter\nmove 20 80 20\nquit\n");

        // Opening B first puts the player where B's save left them, at 20 80 20, then moves them
        // to the global position from the earlier run, 10 70 10; leaving from 30 90 30 saves that
        // spot, which entering from A then gives back.
        assertEquals(List.of(
                CYBERSPACE + "20.0 80.0 20.0",
                CYBERSPACE + "10.0 70.0 10.0",
                CYBERSPACE + "30.0 90.0 30.0"),
                play("open B\nmove 30 90 30\nleave\nopen A\nenter\n", CYBERSPACE));
    }
}

/*
 * Runs scripted sessions through play in a per-test directory and splits each transcript on ">
 * print", so element i holds what the i-th print showed and element 0 goes unchecked. Each session
 * ticks and presses one button, then opens the guide with the nextstep command before pressing,
 * scrolling or ticking further.
 */
package dev.nextstep.client;

import static dev.nextstep.Game.play;
import static dev.nextstep.Game.shows;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Jobs 6-9 and 13: reading, browsing and checking off lessons in the guide. */
class GuideJobsTest {
    /**
     * JUnit makes a fresh directory for each test, so saved progress never carries from one test
     * to another.
     */
    @TempDir
    Path dir;

    @Test
    void campActionsMoveTheGuideAndTheHudCard() {
        // Sixteen logs and ten ticks finish the first camp action, so the guide and then, after
        // esc, the HUD card both show the planks step, page 2 of 12.
        String[] p = play(dir, "", "tick", "press Later", "command nextstep", "give minecraft:oak_log 16", "tick 10", "print",
                "key esc", "print").split("> print");
        shows(p[1], "text 51,53 Make 4 planks", "2/12", "Observed 0 / 4");
        shows(p[2], "screen: none (HUD)", "Make 4 planks", "Observed 0 / 4", "Open the guide: Ctrl + N");
    }

    @Test
    void actionPagesTurnAndShowTheirDiagrams() {
        String[] p = play(dir, "", "tick", "press Later", "command nextstep", "print", "press >", "press >", "print",
                "press Contents", "press Survival basics", "press Smelt your first iron", "print")
                .split("> print");
        // On page 1 the < button is drawn but inactive; two presses of > reach page 3 of 12.
        shows(p[1], "1/12", "item 195,93 minecraft:oak_log", "button \"<\" at 24,201 24x20 inactive");
        shows(p[2], "3/12", "Place a crafting table", "Top view, layer 1 / 1", "item 154,121 minecraft:crafting_table",
                "item 171,121 minecraft:furnace", "This page is not where your progress is");
        // A lesson picked from Contents opens on its own first page, here 1 of 3.
        shows(p[3], "1/3", "item 38,104 minecraft:crafting_table", "item 362,104 minecraft:iron_ingot");
    }

    @Test
    void blueprintLayersCycleAndALongCaptionScrolls() {
        String[] p = play(dir, "--mods ae2", "tick", "press Later", "command nextstep", "press Contents", "press >",
                "press AE2 storage and crafting", "press >", "press >", "press Run your first crafting job", "print", "tick 150",
                "print", "press >", "press >", "print", "scroll 200 170 -2", "print").split("> print");
        // With no input, 150 ticks move the three-layer blueprint from layer 1 to layer 2.
        shows(p[1], "Top view, layer 1 / 3");
        shows(p[2], "Top view, layer 2 / 3");
        shows(p[3], "3/4", "text 30,111 Request glass from the terminal");
        // Scrolling by -2 over the caption hides its first line and brings a later line to y 159.
        shows(p[4], "text 30,159 pattern provider.");
        assertFalse(p[4].contains("Request glass"), p[4]);
    }

    @Test
    void contentsChapterAndLessonShowThatLessonUntilCurrent() {
        // Opening a lesson other than the current one marks it Reading ahead; Current jumps back
        // to the camp lesson at its logs step.
        String[] p = play(dir, "", "tick", "press Later", "command nextstep", "press Contents", "press >", "print", "press <",
                "press Survival basics", "print", "press Smelt your first iron", "print", "press Current", "print")
                .split("> print");
        shows(p[1], "screen: ChapterScreen", "2 / 2", "AE2 storage and crafting", "0 / 9", "Powered machines", "0 / 3");
        shows(p[2], "screen: LessonIndexScreen", "Survival basics", "Set up a survival camp", "Carry a backpack");
        shows(p[3], "screen: GuideScreen", "text 51,53 Smelt your first iron", "Reading ahead", "button \"Current\"");
        shows(p[4], "text 51,53 Gather 16 logs", "text 51,66 Set up a survival camp");
    }

    @Test
    void detailsOfferThePrerequisiteAndSelfCheckCompletes() {
        // Details offers the unmet prerequisite as a First: button, and answering the camp self
        // check removes that button and shows Done.
        String[] p = play(dir, "", "tick", "press Later", "command nextstep", "press Contents", "press Survival basics",
                "press Smelt your first iron", "press Details", "print", "press First: Set up a survival camp",
                "press Details", "print", "press Self check", "press Yes, done", "print", "key esc", "print").split("> print");
        shows(p[1], "button \"First: Set up a survival camp\"");
        shows(p[2], "Materials", "16 logs, cobblestone", "Have you placed a crafting table", "button \"Self check\"");
        assertFalse(p[3].contains("Self check"), p[3]);
        shows(p[4], "text 51,66 Done");
    }

    @Test
    void textsFollowTheLanguage() {
        // After lang en_us and five ticks the same placement hint appears in English with its
        // coordinates unchanged.
        String[] p = play(dir, "--lang ko_kr", "tick", "press 나중에", "command nextstep", "print", "press 배치", "aim 2 63 2",
                "tick", "key holo_fix", "tick", "print", "lang en_us", "tick 5", "print").split("> print");
        shows(p[1], "원목 16개 모으기", "생존 캠프 차리기", "button \"자세히\"");
        shows(p[2], "설치: 제작대", "위치 1, 64, 1");
        shows(p[3], "Place: Crafting table", "At 1, 64, 1");
    }
}

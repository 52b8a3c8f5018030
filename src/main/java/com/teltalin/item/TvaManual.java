/*
 * Builds the TVA Field Manual as a vanilla written-book item. create puts the result of content
 * into a fresh written-book stack. content walks the static PAGES array in order, passes each
 * string through pad, wraps it as a literal chat component with no filtered variant, and packs
 * those pages with the fixed title and author into a WrittenBookContent. pad lengthens short
 * strings with trailing newlines up to a fixed character count, the product of WIDTH and LINES.
 * All state is static and constant, so calls need no particular order and every call builds an
 * equal book.
 */
package com.teltalin.item;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.server.network.FilteredText;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.WrittenBookContent;

/**
 * The TVA Field Manual, built as a vanilla written book.
 */
public final class TvaManual {

    /**
     * The title reaches the book through FilteredText.passThrough and Filterable.from in content,
     * so it is stored with no separate filtered alternative.
     */
    private static final String TITLE = "TVA FIELD MANUAL";
    /**
     * Stored as a plain String in the book content; unlike the title and the pages, it is not
     * wrapped in Filterable.
     */
    private static final String AUTHOR = "Time Variance Authority";

    // Page measure: columns per line and lines per page.
    private static final int WIDTH = 38;
    /**
     * Only the product WIDTH * LINES is read, as the target length in pad: 38 * 9 = 342
     * characters. Neither value splits or wraps any text; every line break in PAGES is written
     * into the strings by hand, and nothing checks that a line stays within WIDTH columns.
     */
    private static final int LINES = 9;

    /**
     * The class holds only static members, and the private constructor keeps it from being
     * instantiated.
     */
    private TvaManual() {}

    /**
     * The book itself: a written book carrying the manual's title, author and pages.
     */
    public static ItemStack create() {
        // A new one-item stack is made on each call, so a caller can hand it out or change it
        // without touching any other manual already given.
        ItemStack book = new ItemStack(Items.WRITTEN_BOOK);
        // Setting this component is what turns a blank written book into the manual; content() is
        // rebuilt on every call rather than cached, which is cheap because all its inputs are
        // constants.
        book.set(DataComponents.WRITTEN_BOOK_CONTENT, content());
        return book;
    }

    /**
     * Builds the book's data from PAGES in two passes: first every string is padded, then every
     * padded string becomes a literal text component. Calling create or content triggers class
     * initialisation, which fills PAGES before the method body runs, even though PAGES is declared
     * below. Page order is array order, one page per element, including the unheaded elements that
     * continue the previous section. An empty array would give a book with no pages; a null
     * element would fail inside pad with a NullPointerException.
     */
    public static WrittenBookContent content() {
        // Sized to the element count; no element is dropped, merged or split, so the list keeps
        // exactly one padded string per PAGES entry.
        List<String> paragraphs = new ArrayList<>(PAGES.length);
        for (String paragraph : PAGES) {
            // An empty string here would come back as 342 newline characters, since pad measures
            // only length.
            paragraphs.add(pad(paragraph));
        }
        // Component.literal keeps each string verbatim, so both the hand-placed line breaks and
        // the padding newlines survive; the text is not read as a translation key or as JSON.
        List<Filterable<Component>> pages = new ArrayList<>(paragraphs.size());
        for (String page : paragraphs) {
            // Filterable.passThrough stores the page with no filtered version, so a reader that
            // asks for filtered text gets the same raw string back.
            pages.add(Filterable.passThrough(Component.literal(page)));
        }
        // Arguments in order: the filterable title, the author, generation 0, the page list, and
        // false for the resolved flag. Generation 0 is the lowest copy generation, the one vanilla
        // shows as an original. Passing false marks the page components as not yet resolved. The
        // same pages list built above is handed over directly; this method keeps no reference to
        // it afterwards.
        return new WrittenBookContent(
                Filterable.from(FilteredText.passThrough(TITLE)),
                AUTHOR,
                0,
                pages,
                false
        );
    }

    /** Pad a paragraph with trailing newlines up to {@code WIDTH * LINES} characters. */
    private static String pad(String paragraph) {
        // Strings already at or past 342 characters come back untouched, and one of exactly 342
        // takes this branch too. This check also keeps the repeat count below from going negative:
        // String.repeat throws IllegalArgumentException for a negative count, so a long page would
        // otherwise break the whole book. Length here is counted in UTF-16 chars, newlines
        // included.
        if (paragraph.length() >= WIDTH * LINES) {
            // A page longer than 342 characters is not trimmed or split; it is kept whole and gets
            // no padding.
            return paragraph;
        }
        // Worked example: a 100-character page gets 342 - 100 = 242 newline characters and ends at
        // exactly 342. The count is in characters, not lines, so after padding a short page
        // carries far more than nine trailing line breaks, and two pages with the same visible
        // lines but different line lengths receive different amounts of padding.
        return paragraph + "\n".repeat(WIDTH * LINES - paragraph.length());
    }

    // One string per page. A newline is a line break, so a line that would overrun the
    // measure must be split by hand, and a book page shows 14 lines.
    private static final String[] PAGES = {
            // cover
            "TIME VARIANCE AUTHORITY\n"
                    + "FIELD MANUAL, REVISED EDITION\n"
                    + "\n"
                    + "ISSUED TO: ALL BRANCHES\n"
                    + "CLEARANCE: BRANCH-OR-BELOW\n"
                    + "\n"
                    + "FOR ALL TIME ALWAYS.",

            // I. The Mandate
            "I. THE MANDATE\n"
                    + "\n"
                    + "We are the Time Variance\n"
                    + "Authority. We hold the line\n"
                    + "against those who would\n"
                    + "take what is not theirs.\n"
                    + "\n"
                    + "We do not conquer. We\n"
                    + "do not profit. We prune.",

            // II. What We Believe
            "II. WHAT WE BELIEVE\n"
                    + "\n"
                    + "A thing belongs to the\n"
                    + "moment it was earned.\n"
                    + "\n"
                    + "It may be bought. It may\n"
                    + "be found. It may be built.\n"
                    + "\n"
                    + "Whatever the hour, the\n"
                    + "hour it was made in\n"
                    + "still belongs to its maker.",

            // III. Why We Exist
            "III. WHY WE EXIST\n"
                    + "\n"
                    + "Every moment is a door,\n"
                    + "and behind each door\n"
                    + "stands a version of the\n"
                    + "one who stands in front\n"
                    + "of it.\n"
                    + "\n"
                    + "The Authority exists to\n"
                    + "make sure that version\n"
                    + "can never act.",

            // IV. The Variant Rule
            "IV. THE VARIANT RULE\n"
                    + "\n"
                    + "For all time always, no\n"
                    + "variant may act outside\n"
                    + "the hour of its origin.\n"
                    + "\n"
                    + "A variant may live.\n"
                    + "A variant may want.\n"
                    + "\n"
                    + "A variant may not do.\n"
                    + "That is the whole law.",

            // V. On Temporal Anchors
            "V. ON TEMPORAL ANCHORS\n"
                    + "\n"
                    + "The one hour a version\n"
                    + "may not leave is the\n"
                    + "hour of its origin.\n"
                    + "\n"
                    + "We call it the Sacred\n"
                    + "Hour. Nothing else is\n"
                    + "protected. Nothing else\n"
                    + "needs to be.",

            // VI. The TemPad
            "VI. THE TEMPAD\n"
                    + "\n"
                    + "The TemPad is a doorway\n"
                    + "you carry. Hold it, and\n"
                    + "the hour folds toward you.\n"
                    + "\n"
                    + "Do not call it magic.\n"
                    + "Call it engineering, and\n"
                    + "be grateful for it.",

            // VII. Marking an Hour
            "VII. MARKING AN HOUR\n"
                    + "\n"
                    + "The TemPad opens onto the\n"
                    + "Atlas. From it you name\n"
                    + "the hours you would keep.\n"
                    + "\n"
                    + "Drop a mark where you\n"
                    + "stand. It will hold for\n"
                    + "you until you delete it.",

            // VIII. The Arrival Dial
            "VIII. THE ARRIVAL DIAL\n"
                    + "\n"
                    + "Set the day, and set the\n"
                    + "hour within it.\n"
                    + "\n"
                    + "Leave the dial on PRESENT\n"
                    + "and you arrive in the\n"
                    + "present, and nothing about\n"
                    + "the world will have moved.",

            // IX. A Warning About Rooms
            "IX. A WARNING ABOUT\n"
                    + "ROOMS\n"
                    + "\n"
                    + "The world remembers. It is\n"
                    + "not a polite memory. It\n"
                    + "does not forget a wall\n"
                    + "you pulled down, and it\n"
                    + "does not forget a chest\n"
                    + "you emptied.\n"
                    + "\n"
                    + "Travel back and find both.",

            // X. The Mobius Mobile
            "X. THE MOBIUS MOBILE\n"
                    + "\n"
                    + "A phone. A scanner. A way\n"
                    + "to freeze a street for\n"
                    + "the length of a held\n"
                    + "breath.\n"
                    + "\n"
                    + "Mobius built it. Mobius\n"
                    + "always built it first.",

            // XI. The Artery (the machine beneath the Vault)
            "XI. THE ARTERY\n"
                    + "\n"
                    + "The Artery is the machine\n"
                    + "beneath the Vault that\n"
                    + "moves a door between\n"
                    + "hours.\n"
                    + "\n"
                    + "It is not ours. We only\n"
                    + "feed it.",

            // 12. On Variants
            "XII. ON VARIANTS\n"
                    + "\n"
                    + "When a man goes back, a\n"
                    + "version of him is already\n"
                    + "standing there, having\n"
                    + "lived the years he has\n"
                    + "not.\n"
                    + "\n"
                    + "That version is not a\n"
                    + "ghost. That version is\n"
                    + "a man further into the\n"
                    + "same argument.",

            // 13. On Unbearable Variants
            "XIII. ON UNBEARABLE\n"
                    + "VARIANTS\n"
                    + "\n"
                    + "One variant has endured\n"
                    + "since the hour the first\n"
                    + "stone was laid, and has\n"
                    + "never broken.\n"
                    + "\n"
                    + "We do not name it in\n"
                    + "writing. This page is\n"
                    + "the closest we get.",

            // 14. Pruning
            "XIV. PRUNING\n"
                    + "\n"
                    + "Pruning is not murder.\n"
                    + "Pruning is bookkeeping.\n"
                    + "\n"
                    + "A variant removed from an\n"
                    + "hour it should not act in\n"
                    + "was never in the record to\n"
                    + "begin with.",

            // 15. The Artery's Tooth
            "XV. THE ARTERY'S TOOTH\n"
                    + "\n"
                    + "Every branch eventually\n"
                    + "asks what the reset\n"
                    + "button in the Vault is\n"
                    + "for.\n"
                    + "\n"
                    + "Read on.",

            // 16. The Reset Button
            "XVI. THE RESET BUTTON\n"
                    + "\n"
                    + "Under the floor of the\n"
                    + "Vault there is a room. In\n"
                    + "it there is a lever.\n"
                    + "\n"
                    + "Pulling it returns\n"
                    + "him. All of him. Every\n"
                    + "variant, every hour, back\n"
                    + "to the hour he began.",

            // 17. Why We Do Not Tell Him
            "XVII. WHY WE DO NOT\n"
                    + "TELL HIM\n"
                    + "\n"
                    + "He has sat in that room\n"
                    + "for a long time now. Long\n"
                    + "enough to have stopped\n"
                    + "looking at the door.\n"
                    + "\n"
                    + "He has made peace with\n"
                    + "it. That is the damage.",

            // 18. On the Ones Who Debate It
            "XVIII. ON THE ONES\n"
                    + "WHO DEBATE IT\n"
                    + "\n"
                    + "Some among us hold that\n"
                    + "he should be allowed to\n"
                    + "choose.\n"
                    + "\n"
                    + "We answer: he chose once.\n"
                    + "We will not ask again.",

            // 19. The Branch That Asked
            "XIX. THE BRANCH THAT\n"
                    + "ASKED\n"
                    + "\n"
                    + "A branch of the Authority\n"
                    + "once questioned whether a\n"
                    + "man should be made to live\n"
                    + "out his life twice.\n"
                    + "\n"
                    + "The question was referred\n"
                    + "upward. It has not been\n"
                    + "answered. He is still\n"
                    + "waiting.",

            // 20. The Empty Word
            "XX. THE EMPTY WORD\n"
                    + "\n"
                    + "Agents have asked what\n"
                    + "word is carved above his\n"
                    + "door.\n"
                    + "\n"
                    + "It is two words.\n"
                    + "For all time always.\n"
                    + "\n"
                    + "Write it on your badge and\n"
                    + "you will be asked to\n"
                    + "resign by morning.",

            // 21. The Branch That Asked Again
            "XXI. THE BRANCH THAT\n"
                    + "ASKED AGAIN\n"
                    + "\n"
                    + "One of ours saw the word\n"
                    + "and went back a week.\n"
                    + "\n"
                    + "The word was the same.\n"
                    + "\n"
                    + "He has not filed his\n"
                    + "report. He files nothing\n"
                    + "now. He has taken a post\n"
                    + "in the Vault and does not\n"
                    + "speak.",

            // XXII. On Dreams
            "XXII. ON DREAMS\n"
                    + "\n"
                    + "Those who have been close\n"
                    + "to the house dream of a\n"
                    + "town that is not theirs.\n"
                    + "\n"
                    + "This is expected. The\n"
                    + "man dreams of a town as\n"
                    + "well, every night, and\n"
                    + "has for a very long time.\n"
                    + "\n"
                    + "Do not treat the dreams as\n"
                    + "a warning.",

            // XXIII. The Darker Hours
            "XXIII. THE DARKER HOURS\n"
                    + "\n"
                    + "Past the Vault's founding\n"
                    + "there is a stretch where\n"
                    + "nobody was keeping track.\n"
                    + "\n"
                    + "We cannot confirm what\n"
                    + "was built then. We can\n"
                    + "confirm that it was\n"
                    + "level, and that it was\n"
                    + "ours.",

            // XXIV. On the Twelve
            "XXIV. ON THE TWELVE\n"
                    + "\n"
                    + "There are no twelve\n"
                    + "variants. There is one\n"
                    + "variant with a very good\n"
                    + "imagination.\n"
                    + "\n"
                    + "Numbering them is a\n"
                    + "convenience of the field\n"
                    + "and should not be taken\n"
                    + "as theology.",

            // XXV. If He Leaves
            "XXV. WHAT HAPPENS IF\n"
                    + "HE LEAVES\n"
                    + "\n"
                    + "He will not leave. He has\n"
                    + "never once tried to leave,\n"
                    + "and there is nothing out\n"
                    + "there for him to walk to,\n"
                    + "and that is the point of\n"
                    + "the house and always was.",

            // XXVI. On Speaking to Him
            "XXVI. ON SPEAKING TO\n"
                    + "HIM\n"
                    + "\n"
                    + "You will not be scheduled.\n"
                    + "There is no slot in the\n"
                    + "diary for it, and there\n"
                    + "has not been one since\n"
                    + "the first century of the\n"
                    + "Authority.\n"
                    + "\n"
                    + "If you find yourself in the\n"
                    + "room anyway, do not say\n"
                    + "his name first.",

            // XXVII. The Hour of the Reset
            "XXVII. THE HOUR OF\n"
                    + "THE RESET\n"
                    + "\n"
                    + "Every branch has an hour\n"
                    + "it considers sacred. The\n"
                    + "hour of the reset is the\n"
                    + "most sacred of all, and no\n"
                    + "variant is ever permitted\n"
                    + "near it.\n"
                    + "\n"
                    + "This includes the one who\n"
                    + "remains.",

            // XXVIII. The Standing Order
            "XXVIII. THE STANDING ORDER\n"
                    + "\n"
                    + "If, having read all of\n"
                    + "this, you still believe the\n"
                    + "Authority is doing a\n"
                    + "necessary thing, then you\n"
                    + "are in the wrong branch\n"
                    + "and we will find you a\n"
                    + "better one.",

            // XXIX. The End
            "XXIX. THE MANUAL ENDS\n"
                    + "\n"
                    + "The Authority thanks you\n"
                    + "for your service and asks\n"
                    + "that you return this volume\n"
                    + "to the shelves at the next\n"
                    + "opportunity.\n"
                    + "\n"
                    + "If there are no further\n"
                    + "opportunities, return it\n"
                    + "to the house.\n"
                    + "\n",
            "He does not ask. He\n"
                    + "simply leaves the door\n"
                    + "open, which is the same\n"
                    + "thing, and always has\n"
                    + "been the same thing.\n"
                    + "\n"
                    + "FOR ALL TIME ALWAYS.",

            // --- Appendices: text-drawn figures.

            // Appendix I. Plan of the Vault
            "APPENDIX I - THE VAULT\n"
                    + "\n"
                    + "The Authority works in a\n"
                    + "single sealed building.\n"
                    + "\n"
                    + "Nobody walks in or out.\n"
                    + "The doors are for staff and\n"
                    + "staff arrive by appointment\n"
                    + "with the timeline.\n"
                    + "\n",
            "PLAN OF THE GROUND FLOOR\n"
                    + "  +-----------------+\n"
                    + "  | T  cubicles    |\n"
                    + "  |                |\n"
                    + "  |   +--------+   |\n"
                    + "  | T | ATRIUM | T |\n"
                    + "  |   | compass|   |\n"
                    + "  |   +--------+   |\n"
                    + "  | T cubicles    |\n"
                    + "  +-------+--------+\n"
                    + "          | reception\n"
                    + "          |____ gate ____|",

            // Appendix II. The TemPad
            "APPENDIX II - THE TEMPAD\n"
                    + "\n"
                    + "Seen from above. The\n"
                    + "device does not store\n"
                    + "an hour. It stores the\n"
                    + "right to stand in one.\n"
                    + "\n"
                    + "        .-------.\n"
                    + "       | | glass | |\n"
                    + "       | |chrono | |\n"
                    + "       | |  vium | |\n"
                    + "       . |reactor| .\n"
                    + "        '-------'\n"
                    + "\n",
            "Hold it flat. Press the\n"
                    + "rim. Wait.\n"
                    + "\n"
                    + "If it is cold, it is\n"
                    + "not charged. If it\n"
                    + "smells of ozone, it\n"
                    + "is about to open a\n"
                    + "door whether you\n"
                    + "asked it to or not.",

            // Appendix III. The Reset Lever
            "APPENDIX III - THE\n"
                    + "RESET LEVER\n"
                    + "\n"
                    + "In section. One room,\n"
                    + "one pedestal, one\n"
                    + "lever, two chains.\n"
                    + "\n",
            "     ceiling\n"
                    + "        |  |\n"
                    + "     --+--+--\n"
                    + "       |  |\n"
                    + "    |  |  |\n"
                    + "     --+--+--\n"
                    + "      |    |\n"
                    + "     [ LEVER ]\n"
                    + "\n"
                    + "Pulling it returns\n"
                    + "every variant to the\n"
                    + "hour of his origin.\n"
                    + "\n",
            "It is not a control.\n"
                    + "It is a decision, made\n"
                    + "once, by one person,\n"
                    + "and it cannot be taken\n"
                    + "back.",

            // Appendix IV. Hours as a graph (the Sacred Hour)
            "APPENDIX IV - HOURS\n"
                    + "\n"
                    + "  --+--+--+--+--+--+-->\n"
                    + "     |  |  |  |  |  |\n"
                    + "  ---+--+--+--+--+--+--->\n"
                    + "        |  |  |  |\n"
                    + "  --------+--+--+--+--->\n"
                    + "\n"
                    + "The hour of a variant's\n"
                    + "origin is marked and\n"
                    + "may not be crossed.\n"
                    + "\n",
            "All other hours are\n"
                    + "open to anyone who\n"
                    + "can hold a TemPad.",

            // Appendix V. The End of Time
            "APPENDIX V - NOTICES\n"
                    + "\n"
                    + "The Authority does not\n"
                    + "recognise the End of\n"
                    + "Time as a place.\n"
                    + "\n"
                    + "It is a term for the hour\n"
                    + "before the first hour.\n"
                    + "\n"
                    + "The house is there. The\n"
                    + "word is over the door.\n"
                    + "\n"
                    + "FOR ALL TIME ALWAYS.",
    };
}

/*
 * Robolectric tests for the help screens. The first opens HelpTipsActivity at a given position and
 * follows its arrows, its page indicator and its title. The second clicks each topic on
 * HelpIntroActivity, checks the intent it starts, and then pages through the resulting
 * HelpGuideActivity with the arrows. The third recreates the guide and checks that its arrows
 * still move the pager. Each arrow click is followed by idling the main looper, so the pager has
 * settled before it is read.
 */
package com.samsung.android.scan3d.main.help;

import android.content.Intent;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.samsung.android.scan3d.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    @Test
    public void tipsOpenAtTheGivenPageAndTheArrowsMoveTheIndicator() {
        // Position 1 is the second page, which is why the indicator is expected to read page 2 of
        // 3.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpTipsActivity.class).putExtra("position", 1);
        HelpTipsActivity activity = Robolectric.buildActivity(HelpTipsActivity.class, intent).setup().get();
        ViewPager2 pager = activity.findViewById(R.id.view_pager);
        TextView indicator = activity.findViewById(R.id.navigation_text);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.help_guide_page_2_3), indicator.getText().toString());

        activity.findViewById(R.id.navigation_next_image).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.help_guide_page_3_3), indicator.getText().toString());
        // Moving to the third page also changes the activity title, not only the indicator.
        assertEquals(activity.getString(R.string.help_tips_page_3_play_with_model_label), activity.getTitle().toString());

        activity.findViewById(R.id.navigation_previous_image).performClick();
        // Two clicks from page 3 step back through page 2 to page 1 (index 0). The looper is idled
        // only once, after both clicks.
        activity.findViewById(R.id.navigation_previous_image).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(activity.getString(R.string.help_guide_page_1_3), indicator.getText().toString());
    }

    @Test
    public void eachTopicOpensTheGuideOnThatTopicAndItsArrowsPage() {
        // Topic i here is expected to start the guide with "page" i + 1. The matching page counts
        // are 3, 3 and 4, the same as HelpGuideActivity's adapter.
        int[] topics = {R.id.scanning_people_text, R.id.scanning_things_text, R.id.playing_with_models_text};
        int[] pages = {3, 3, 4};
        for (int topic = 0; topic < topics.length; topic++) {
            // A fresh intro per topic, so each loop reads only the intent started by its own
            // click.
            HelpIntroActivity intro = Robolectric.buildActivity(HelpIntroActivity.class).setup().get();
            intro.findViewById(topics[topic]).performClick();
            Intent started = shadowOf(intro).getNextStartedActivity();
            assertEquals(HelpGuideActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(topic + 1, started.getIntExtra("page", 0));

            HelpGuideActivity guide = Robolectric.buildActivity(HelpGuideActivity.class, started).setup().get();
            shadowOf(getMainLooper()).idle();
            ViewPager2 pager = guide.findViewById(R.id.view_pager);
            assertEquals(pages[topic], pager.getAdapter().getItemCount());
            // Clicks "next" on the page that is showing, page - 1, and expects one step forward.
            // For four pages this walks 0→1→2→3.
            for (int page = 1; page < pages[topic]; page++) {
                clickVisible(pager, R.id.navigation_next_image, page - 1);
                assertEquals(page, pager.getCurrentItem());
            }
            // From the last page, "previous" should go back one. For example, 3 pages end at index
            // 1 and 4 pages end at index 2.
            clickVisible(pager, R.id.navigation_previous_image, pages[topic] - 1);
            assertEquals(pages[topic] - 2, pager.getCurrentItem());
        }
    }

    @Test
    public void theGuideArrowsStillPageAfterTheScreenIsRecreated() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpGuideActivity.class).putExtra("page", 1);
        ActivityController<HelpGuideActivity> controller = Robolectric.buildActivity(HelpGuideActivity.class, intent).setup();
        shadowOf(getMainLooper()).idle();
        // After recreate, the pager's pages are rebuilt for the new activity. The arrow click
        // below only moves the pager if the pages call back into this new instance.
        controller.recreate();
        shadowOf(getMainLooper()).idle();
        ViewPager2 pager = controller.get().findViewById(R.id.view_pager);
        clickVisible(pager, R.id.navigation_next_image, 0);
        assertEquals(1, pager.getCurrentItem());
    }

    /** Clicks the arrow on the page the pager shows now. */
    private static void clickVisible(ViewPager2 pager, int arrow, int page) {
        // ViewPager2's first child is its internal RecyclerView. The page's view is found through
        // it, so the arrow clicked belongs to that page and not to a neighbour that is also laid
        // out.
        androidx.recyclerview.widget.RecyclerView list = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        // The page has to be laid out already. Otherwise findViewHolderForAdapterPosition returns
        // null and this line throws.
        list.findViewHolderForAdapterPosition(page).itemView.findViewById(arrow).performClick();
        shadowOf(getMainLooper()).idle();
    }
}

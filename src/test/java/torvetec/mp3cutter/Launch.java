/*
 * Runs one launch for inspection by hand: after Device.setUp it takes Ring_List through create,
 * start and resume, then prints each row's name and length and whether the native ad container
 * became visible. It asserts nothing.
 */
package torvetec.mp3cutter;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches Ring_List on Robolectric as the launcher would and prints what the screen
 * shows. Run it with mvn -B test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Device.setUp();
        Ring_List activity = Robolectric.buildActivity(Ring_List.class).setup().get();
        ListView list = activity.findViewById(R.id.myring_list);
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // A null convertView makes the adapter build a fresh row for each position.
            View row = rows.getView(i, null, list);
            System.out.println(((TextView) row.findViewById(R.id.myring_list_name)).getText() + "  "
                    + ((TextView) row.findViewById(R.id.myring_list_time)).getText());
        }
        boolean adShown = activity.findViewById(R.id.native_ad_container).getVisibility() == View.VISIBLE;
        System.out.println("ad container shown: " + adShown);
    }
}

package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.webkit.WebView;

import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.kangs.view.LineChartView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** What the tests of a patient's records (J23-J27) share: a login, list rows, the chart's texts, the pages. */
public abstract class RecordsTestBase extends AppTestBase {

    /** Logs in on the login screen; returns once the app has the token and opens main. */
    protected static void logInDoctor() throws InterruptedException {
        submitLogin("13800000001", "abc123");
        assertEquals(MainActivity.class.getName(), awaitNextStarted().getComponent().getClassName());
    }

    /** Waits for the next screen the app opens, checks it is of the given type and starts it with its intent. */
    protected static <A extends Activity> A startNext(Class<A> type) throws InterruptedException {
        Intent next = awaitNextStarted();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** The row at position of a list, bound by its adapter as the list shows it. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(new FrameLayout(list.getContext()), 0);
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** The text of the view id in the row at position. */
    protected static String rowText(RecyclerView list, int position, int id) {
        return ((TextView) row(list, position).findViewById(id)).getText().toString();
    }

    protected static int rowCount(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** The texts the chart draws, in drawing order (axis, legend, reference lines, x labels, values). */
    protected static List<String> drawnTexts(LineChartView chart) {
        List<String> texts = new ArrayList<>();
        chart.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 1000, 600);
        chart.draw(new Canvas() {
            @Override public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
            }
        });
        return texts;
    }

    /** The address the web view was last told to load. */
    protected static String loadedUrl(WebView web) {
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Fetches a page as the web view does and returns its HTML. */
    protected static String fetch(String url) throws Exception {
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute()) {
            assertEquals(200, response.code());
            return response.body().string();
        }
    }
}

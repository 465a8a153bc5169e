package com.evralio.demo.doctor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MainActivity;

import java.util.ArrayList;
import java.util.List;

/** Helpers of the patients' jobs (J18-J22, J28): the Patients tab, the rows a list shows. */
public abstract class PatientsTestBase extends AppTestBase {

    /** Logs in and opens the main screen's Patients tab. */
    protected static MainActivity openPatientsTab() throws InterruptedException {
        MainActivity main = logIn("13800000001", "abc123").get();
        click(main, R.id.tv_tab_member);
        idle(0);
        return main;
    }

    /** The fragment of that class the activity shows (a page inside a page too), once it is there. */
    protected static <F extends Fragment> F fragment(FragmentActivity a, Class<F> type) throws InterruptedException {
        final List<F> found = new ArrayList<>();
        await(() -> {
            F f = find(a.getSupportFragmentManager(), type);
            return f != null && f.getView() != null && found.add(f);
        });
        return found.get(0);
    }

    /** The rows a RecyclerView shows after a layout pass: each row's visible texts joined by "|". */
    protected static List<String> rows(RecyclerView rv) {
        layOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(texts(rv.getChildAt(i)));
        }
        return out;
    }

    /** The texts of the visible TextViews in a view, joined by "|". */
    protected static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            if (sb.length() > 0) sb.append('|');
            sb.append(((TextView) v).getText());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }
}

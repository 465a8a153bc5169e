package com.evralio.demo.doctor;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evralio.doctorpublic.activity.MainActivity;
import com.evralio.doctorpublic.fragment.HomePageFragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.ArrayList;
import java.util.List;

/** What the home jobs' tests share: the Home tab of the main screen and its list rows. */
public abstract class HomeTestBase extends AppTestBase {

    /** The Home tab's view inside the main screen. */
    protected static View home(MainActivity main) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomePageFragment) return f.getView();
        }
        throw new AssertionError("no home tab");
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The rows of the home list as the user sees them after a layout pass: the header, then one a patient. */
    protected static List<View> rows(MainActivity main) {
        RecyclerView rv = home(main).findViewById(R.id.rv_my_patient_recyclerview);
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) rows.add(rv.getChildAt(i));
        return rows;
    }

    /** Logs in as the seeded doctor and waits for the Home tab's bookings to arrive (the header card's name). */
    protected static MainActivity homeWithBookings() throws InterruptedException {
        MainActivity main = logIn("13800000001", "abc123").get();
        await(() -> text(home(main), R.id.tv_patient_name).length() > 0);
        return main;
    }

    /** The text of the QR code an image view shows. */
    protected static String qrText(ImageView view) throws Exception {
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[b.getWidth() * b.getHeight()];
        b.getPixels(pixels, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(b.getWidth(), b.getHeight(), pixels);
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
    }
}

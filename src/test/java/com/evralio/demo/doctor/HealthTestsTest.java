package com.evralio.demo.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evralio.doctorpublic.activity.BloodBlucoseCurveActivity;
import com.evralio.doctorpublic.activity.BooldCurveActivity;
import com.evralio.doctorpublic.activity.HealthTestActivity;
import com.evralio.kangs.view.LineChartView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** J24: a patient's blood pressure and blood glucose curves, opened from the health tests. */
public class HealthTestsTest extends RecordsTestBase {

    /** Opens the health tests of the patient as the patient page does and taps the given test. */
    private static void openTest(String memberID, int test) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthTestActivity.class).putExtra("memberID", memberID);
        click(start(HealthTestActivity.class, intent), test);
    }

    /** What the chart draws after its legend's last entry: x labels (two lines each), then the values of each line. */
    private static List<String> points(LineChartView chart, String lastLegend) {
        List<String> texts = drawnTexts(chart);
        return texts.subList(texts.indexOf(lastLegend) + 1, texts.size());
    }

    private static LineChartView awaitChart(android.app.Activity a) throws InterruptedException {
        LineChartView chart = a.findViewById(R.id.lineChartView);
        await(() -> !drawnTexts(chart).contains("暂无数据"));
        return chart;
    }

    @Test public void bloodPressureCurveShowsEachReadingInTimeOrder() throws Exception {
        logInDoctor();
        openTest("20001", R.id.tv_boolod_pressure);
        LineChartView chart = awaitChart(startNext(BooldCurveActivity.class));
        assertEquals(Arrays.asList("01-10", "08:10", "01-10", "15:00", "01-11", "08:05", "01-11", "20:30",
                "152", "148", "145", "138", "96", "90", "92", "88"), points(chart, "舒张压(mmHg)"));
    }

    /** Daily averages truncate; the time windows keep only their hours. */
    @Test public void bloodPressureAveragesByDayAndTimeOfDay() throws Exception {
        logInDoctor();
        openTest("20001", R.id.tv_boolod_pressure);
        BooldCurveActivity screen = startNext(BooldCurveActivity.class);
        LineChartView chart = awaitChart(screen);
        click(screen, R.id.averageValueMode);
        assertEquals(Arrays.asList("2026", "01-10", "2026", "01-11", "150", "141", "93", "90"), points(chart, "舒张压(mmHg)"));
        click(screen, R.id.timeModeMorning);
        assertEquals(Arrays.asList("2026", "01-10", "2026", "01-11", "152", "145", "96", "92"), points(chart, "舒张压(mmHg)"));
        click(screen, R.id.timeModeNight);
        assertEquals(Arrays.asList("2026", "01-11", "138", "88"), points(chart, "舒张压(mmHg)"));
        // back to single readings: all hours again
        click(screen, R.id.singleMode);
        assertEquals(16, points(chart, "舒张压(mmHg)").size());
    }

    @Test public void bloodGlucoseCurveShowsTheReadingsOfTheChosenMealTime() throws Exception {
        logInDoctor();
        openTest("20002", R.id.tv_boolod_sugar);
        BloodBlucoseCurveActivity screen = startNext(BloodBlucoseCurveActivity.class);
        LineChartView chart = awaitChart(screen);
        // before lunch first, in date order
        assertEquals(Arrays.asList("7", "6.1", "4", "01-10", "11:40", "01-11", "11:30", "6.9", "6.2"),
                points(chart, "血糖(mmol/L)"));
        click(screen, R.id.timeMode1);
        assertEquals(Arrays.asList("7", "6.1", "4", "01-10", "07:30", "01-11", "07:20", "8.6", "7.4"),
                points(chart, "血糖(mmol/L)"));
        click(screen, R.id.timeMode6);
        assertEquals(Arrays.asList("11.1", "9.4", "4", "01-11", "20:00", "9.8"), points(chart, "血糖(mmol/L)"));
        // no reading after lunch
        click(screen, R.id.timeMode4);
        assertTrue(drawnTexts(chart).contains("暂无数据"));
    }
}

package com.veldetro.start;

import android.app.Activity;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldetro.android.liftmaster.myq.MyQApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start command (README): the host's part only. Starts the cloud stand-in, points the app at
 * it, lets Robolectric create MyQApplication from the manifest, starts an activity (the launcher
 * unless -Dstart.activity names one) with optional -Dstart.data (a URI) and -Dstart.extras
 * (k=v,k=v), or opens a notification (-Dstart.notification=serial,account,event), runs the main
 * looper for -Dstart.seconds, prints the visible texts and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher extends AppHost {

    @Test
    public void start() throws Exception {
        MyQApplication app = (MyQApplication) RuntimeEnvironment.getApplication();
        // Android creates the manifest's content providers as the process starts; this one tells
        // the app when it comes to the foreground.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        String notification = System.getProperty("start.notification", "");
        Activity activity;
        if (!notification.isEmpty()) {
            String[] n = notification.split(",", -1);
            app.openFromNotification(n[0], n[1], n[2]);
            activity = startNext(app);
        } else {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setComponent(new ComponentName(app, activityName(app)));
            String data = System.getProperty("start.data", "");
            if (!data.isEmpty()) {
                intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
            }
            for (String pair : System.getProperty("start.extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
            activity = launch(intent);
        }
        run(Double.parseDouble(System.getProperty("start.seconds", "2")));
        Intent next = Shadows.shadowOf(app).peekNextStartedActivity();
        if (next != null) {
            System.out.println("next activity: " + next);
        }
        System.out.println("activity: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView());
            root = dialog.getWindow().getDecorView();
        }
        File png = new File(System.getProperty("start.png", "target/start.png"));
        int width = activity.getWindow().getDecorView().getWidth();
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(activity.getWindow().getDecorView().getHeight(), View.MeasureSpec.AT_MOST));
        root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + png.getAbsolutePath());
    }

    private static String activityName(MyQApplication app) throws Exception {
        String name = System.getProperty("start.activity", "");
        if (!name.isEmpty()) {
            return name;
        }
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(main, PackageManager.MATCH_ALL).activityInfo;
        return info.name;
    }

    /** Starts the activity the app itself started last, as the host would. */
    private static Activity startNext(MyQApplication app) throws Exception {
        Intent next = Shadows.shadowOf(app).getNextStartedActivity();
        return launch(next);
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        return controller.setup().get();
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}

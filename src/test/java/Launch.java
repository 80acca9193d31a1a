/*
 * Drives one app screen under Robolectric, set up by system properties. launch starts AppHost with
 * the chosen account, adds contacts and pictures, resolves the activity and builds its intent from
 * the extras. It then performs each action, lets AppHost settle, follows any screen the app
 * started and prints the current one. The stack of parent screens is shared across steps; follow
 * uses it to return results when a child closes, and the toast count keeps each toast from
 * printing twice. Order matters: permit needs an earlier permission request, and shoot reads the
 * last activity started for a result.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.valvirex.android.rest.model.ServerConfigResponse;
import com.valvirex.android.rest.model.WelcomeOperation;
import com.valvirex.testing.AppHost;
import com.valvirex.vulture.business.DatabaseAccessor;
import com.valvirex.vulture.utils.ConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * How a person runs the app here, with Robolectric as its host:
 *
 *   mvn -q test -Dtest=Launch -Dactivity=StorageSpaceActivity -Dextras='m_storage=VodStorageSpace:{"total":7200000,"used":1800000}'
 *
 * It starts the backend replacement, stores the seeded account, starts the activity with the
 * extras, runs the main looper, prints what is on the screen and saves target/screens/NAME.png.
 * Extras are key=value, separated by ";": a value is text, or int:, long:, bool:, or a model
 * class (com.valvirex.android.rest.model) with its JSON, as Class:{...} or Class[]:[...].
 * -Dactions= does things on the screen, in order, separated by ";": click:ID, longclick:ID,
 * item:ID=POSITION (a row, or a suggestion of a text field), text:ID=TEXT, key:ID=KEYCODE, swipe:ID=X1,Y1,X2,Y2, back, offline,
 * grant:PERMISSION, permit:granted|denied (answers the last permission request),
 * result:REQUEST=CODE[,key=bool:true], contact:NAME=NUMBER (the phone book gets a contact),
 * config:{JSON} (the server config arrives), contacts (prints the phone book), welcome (prints
 * the stored welcome operation), shoot (the phone's camera takes a photo), dialog:positive|negative
 * (presses a button of the last dialog), wait:MS (looper time passes: timers and animations run);
 * result: takes [,data=URI] too. A screen that the app starts is shown in turn; when it closes, its
 * result goes back to the screen that started it. A screen declared landscape is shown on a
 * landscape screen. -Daccount= signs in as another seeded account. -Dcontacts='NAME=PHONE;...'
 * puts contacts on the phone before the app reads them. -Dphotos=SIZE,... puts square pictures of
 * those sizes on the phone first.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    /**
     * Prefix for model class names in extras, so Class:{...} resolves Class inside this package.
     */
    private static final String MODEL_PACKAGE = "com.valvirex.android.rest.model.";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * How many toasts have been printed so far; show prints a toast only when the shown count
     * grows past this.
     */
    private int toastsShown;
    /** The screens that started the one shown. */
    private final Deque<Activity> parents = new ArrayDeque<>();

    @Test
    public void launch() throws Exception {
        // The account defaults to AppHost.ACCOUNT unless -Daccount is given.
        AppHost.start(System.getProperty("account", AppHost.ACCOUNT), AppHost.PASSWORD);
        // With wait: in the actions, animations move with the looper clock, as timers do.
        org.robolectric.shadows.ShadowChoreographer.setPaused(System.getProperty("actions", "").contains("wait:"));
        // Contacts are added before launch, so the screen finds them when it first reads the phone
        // book. Each entry splits at its first '=', so a name cannot contain '=' but a number can.
        for (String contact : split(System.getProperty("contacts", ""))) {
            AppHost.addContact(contact.substring(0, contact.indexOf('=')), contact.substring(contact.indexOf('=') + 1));
        }
        // An empty property splits into one empty string, which the isEmpty test stops at. Each
        // picture gets its own hue, 70 degrees apart: photo1.png at 0, photo2.png at 70,
        // photo3.png at 140, and the seventh wraps to 420 % 360 = 60.
        String[] photos = System.getProperty("photos", "").split(",");
        for (int i = 0; i < photos.length && !photos[i].isEmpty(); i++) {
            AppHost.addPicture("photo" + (i + 1) + ".png", Integer.parseInt(photos[i]), Color.HSVToColor(new float[]{i * 70 % 360, 0.6f, 0.9f}));
        }
        // A dotted name is loaded as a full class name; any other name is looked up in the
        // manifest.
        Class<? extends Activity> cls = activityClass(System.getProperty("activity", ""));
        // Orientation is set before launch, so the activity is created with landscape resources.
        orient(cls);
        Intent intent = new Intent(app, cls);
        for (String extra : split(System.getProperty("extras", ""))) {
            // Splits at the first '=', so a value may itself contain '=', as JSON can. An extra
            // without '=' throws StringIndexOutOfBoundsException.
            int eq = extra.indexOf('=');
            putExtra(intent, extra.substring(0, eq), extra.substring(eq + 1));
        }
        Activity activity = AppHost.launch(cls, intent);
        show(activity);
        for (String action : split(System.getProperty("actions", ""))) {
            System.out.println("-- " + action);
            act(activity, action);
            // Settling after each action lets posted work run before follow checks for screens
            // that were started or finished.
            AppHost.settle();
            // This may return a new child screen, or the parent after a finish, and later actions
            // act on that screen.
            activity = follow(activity);
            show(activity);
        }
    }

    /** A screen declared landscape is shown on a landscape screen. */
    private void orient(Class<? extends Activity> cls) throws Exception {
        // Only a fixed landscape declaration switches the qualifiers, and nothing here switches
        // them back, so later screens stay landscape.
        if (app.getPackageManager().getActivityInfo(new ComponentName(app, cls), 0).screenOrientation
                == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            RuntimeEnvironment.setQualifiers("+land");
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass(String name) throws Exception {
        if (name.contains(".")) {
            return (Class<? extends Activity>) Class.forName(name);
        }
        PackageManager pm = app.getPackageManager();
        // The first manifest activity whose class name ends in .NAME is used.
        for (ActivityInfo info : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.endsWith("." + name)) {
                return (Class<? extends Activity>) Class.forName(info.name);
            }
        }
        throw new IllegalArgumentException("no activity " + name + " in the manifest");
    }

    /** Splits on ";" outside JSON brackets and quotes. */
    private static List<String> split(String text) {
        List<String> parts = new ArrayList<>();
        // Tracks bracket depth and quote state, so a ';' inside JSON stays part of the value:
        // a=1;b=X:{"s":"x;y"};c yields a=1, b=X:{"s":"x;y"} and c.
        int depth = 0;
        boolean quoted = false;
        StringBuilder part = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c == '"') {
                quoted = !quoted;
            } else if (!quoted && (c == '{' || c == '[')) {
                depth++;
            } else if (!quoted && (c == '}' || c == ']')) {
                depth--;
            } else if (!quoted && depth == 0 && c == ';') {
                parts.add(part.toString());
                part.setLength(0);
                continue;
            }
            part.append(c);
        }
        // A trailing ';' leaves an empty last part, which is dropped, and empty input gives an
        // empty list.
        if (part.length() > 0) {
            parts.add(part.toString());
        }
        return parts;
    }

    @SuppressWarnings("unchecked")
    private static void putExtra(Intent intent, String key, String value) throws Exception {
        // Everything before the first ':' is the type. A value without a colon has an empty type,
        // and text is then the whole value because colon is -1.
        int colon = value.indexOf(':');
        String type = colon < 0 ? "" : value.substring(0, colon);
        String text = value.substring(colon + 1);
        switch (type) {
            case "int":
                intent.putExtra(key, Integer.parseInt(text));
                return;
            case "long":
                intent.putExtra(key, Long.parseLong(text));
                return;
            case "bool":
                intent.putExtra(key, Boolean.parseBoolean(text));
                return;
            case "":
                intent.putExtra(key, value);
                return;
            default:
        }
        // Any other type names a model class, resolved in MODEL_PACKAGE and parsed with Gson.
        Gson gson = new Gson();
        if (type.endsWith("[]")) {
            Class<?> cls = Class.forName(MODEL_PACKAGE + type.substring(0, type.length() - 2));
            // Gson is given an array class, taken from an empty array of the model class, to parse
            // the JSON array. Each element must be Parcelable, or the cast below throws
            // ClassCastException.
            Object[] items = (Object[]) gson.fromJson(text, java.lang.reflect.Array.newInstance(cls, 0).getClass());
            ArrayList<Parcelable> list = new ArrayList<>();
            for (Object item : items) {
                list.add((Parcelable) item);
            }
            intent.putParcelableArrayListExtra(key, list);
            return;
        }
        Object model = gson.fromJson(text, Class.forName(MODEL_PACKAGE + type));
        // A single model goes in as a Parcelable when it implements that interface, otherwise as a
        // Serializable. A class that is neither throws ClassCastException.
        if (model instanceof Parcelable) {
            intent.putExtra(key, (Parcelable) model);
        } else {
            intent.putExtra(key, (Serializable) model);
        }
    }

    private void act(Activity activity, String action) throws Exception {
        // The action splits once at ':' into verb and argument, and the argument splits once at
        // '=' into kv, so text:ID=a=b types "a=b".
        String[] parts = action.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        String[] kv = arg.split("=", 2);
        switch (parts[0]) {
            case "click":
                view(activity, arg).performClick();
                break;
            case "item": {
                int position = Integer.parseInt(kv[1]);
                // A text field's suggestions live in a popup, outside the screen's view tree, so
                // they are picked through the popup instead of the adapter path below.
                if (view(activity, kv[0]) instanceof AutoCompleteTextView) {
                    // a suggestion, picked from the drop-down as a touch would
                    AutoCompleteTextView text = (AutoCompleteTextView) view(activity, kv[0]);
                    text.showDropDown();
                    // The popup is a private field read by reflection. Its list is measured and
                    // laid out at the field's width and the window's height, so the row at the
                    // position exists when it is clicked.
                    Field popup = AutoCompleteTextView.class.getDeclaredField("mPopup");
                    popup.setAccessible(true);
                    ListPopupWindow dropDown = (ListPopupWindow) popup.get(text);
                    dropDown.getListView().measure(View.MeasureSpec.makeMeasureSpec(text.getWidth(), View.MeasureSpec.EXACTLY),
                            View.MeasureSpec.makeMeasureSpec(text.getRootView().getHeight(), View.MeasureSpec.EXACTLY));
                    dropDown.getListView().layout(0, 0, text.getWidth(), text.getRootView().getHeight());
                    dropDown.performItemClick(position);
                    break;
                }
                AdapterView<?> list = (AdapterView<?>) view(activity, kv[0]);
                // A fresh row view is made from the adapter; when no item-click listener handles
                // it, the row's own click is tried.
                View item = list.getAdapter().getView(position, null, list);
                if (!list.performItemClick(item, position, position)) {
                    item.performClick();
                }
                break;
            }
            case "longclick":
                view(activity, arg).performLongClick();
                break;
            case "swipe": {
                String[] xy = kv[1].split(",");
                View target = view(activity, kv[0]);
                // Builds a gesture of one DOWN, ten evenly spaced MOVEs and one UP, 10 ms apart,
                // in the view's own coordinates. Swiping 0,0,100,0 moves 10 px per step.
                long now = android.os.SystemClock.uptimeMillis();
                float x1 = Float.parseFloat(xy[0]), y1 = Float.parseFloat(xy[1]);
                float x2 = Float.parseFloat(xy[2]), y2 = Float.parseFloat(xy[3]);
                target.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x1, y1, 0));
                for (int i = 1; i <= 10; i++) {
                    target.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 10, MotionEvent.ACTION_MOVE,
                            x1 + (x2 - x1) * i / 10, y1 + (y2 - y1) * i / 10, 0));
                }
                target.dispatchTouchEvent(MotionEvent.obtain(now, now + 120, MotionEvent.ACTION_UP, x2, y2, 0));
                break;
            }
            case "grant":
                shadowOf(app).grantPermissions(arg);
                break;
            case "permit": {
                ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                int[] results = new int[request.requestedPermissions.length];
                // Every permission in the request gets the same answer. Granted ones are also
                // granted to the app, so later permission checks agree with the answer.
                java.util.Arrays.fill(results, "granted".equals(arg)
                        ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if ("granted".equals(arg)) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                }
                activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                break;
            }
            case "text":
                ((TextView) view(activity, kv[0])).setText(kv[1]);
                break;
            case "key": {
                int code = Integer.parseInt(kv[1]);
                // Both the down and the up event go to the view, as a real key press would send
                // them.
                view(activity, kv[0]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                view(activity, kv[0]).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
                break;
            }
            case "shoot": {
                // The screen is expected to have started a capture intent for a result with
                // EXTRA_OUTPUT set. A 480-pixel gray picture is written to that path and RESULT_OK
                // is returned.
                Intent capture = shadowOf(activity).peekNextStartedActivityForResult().intent;
                AppHost.writePicture(new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()),
                        480, Color.GRAY);
                shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent());
                break;
            }
            case "dialog":
                ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(
                        "positive".equals(arg) ? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
                break;
            case "back":
                activity.onBackPressed();
                break;
            case "offline":
                ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
                shadowOf(cm).setActiveNetworkInfo(null);
                break;
            case "result": {
                String[] codes = kv[1].split(",");
                Intent data = new Intent();
                for (int i = 1; i < codes.length; i++) {
                    int eq = codes[i].indexOf('=');
                    if (codes[i].startsWith("data=")) {
                        data.setData(android.net.Uri.parse(codes[i].substring(eq + 1)));
                    } else {
                        putExtra(data, codes[i].substring(0, eq), codes[i].substring(eq + 1));
                    }
                }
                // The result goes to the last activity started for a result, or to a blank intent
                // when none was started.
                shadowOf(activity).receiveResult(shadowOf(activity).peekNextStartedActivityForResult() == null
                        ? new Intent() : shadowOf(activity).peekNextStartedActivityForResult().intent,
                        Integer.parseInt(codes[0]), data);
                break;
            }
            case "contact": {
                // Inserting an empty raw contact gives the id that both data rows below attach to.
                long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, new ContentValues()));
                insertData(id, StructuredName.CONTENT_ITEM_TYPE, kv[0]);
                insertData(id, Phone.CONTENT_ITEM_TYPE, kv[1]);
                break;
            }
            case "config":
                // Replaces the config in ConfigManager's shared instance directly, as if the
                // server had answered.
                ConfigManager.getIns().setServerConfig(new Gson().fromJson(arg, ServerConfigResponse.class));
                break;
            case "contacts":
                try (Cursor rows = app.getContentResolver().query(Data.CONTENT_URI, null, null, null, null)) {
                    while (rows.moveToNext()) {
                        // data15 is the photo blob column for photo rows; data1 and data2 are
                        // printed raw, whatever kind of row it is.
                        byte[] photo = rows.getBlob(rows.getColumnIndex("data15"));
                        System.out.println("contact " + rows.getLong(rows.getColumnIndex(Data.RAW_CONTACT_ID)) + " "
                                + rows.getString(rows.getColumnIndex(Data.MIMETYPE)) + " " + rows.getString(rows.getColumnIndex("data1"))
                                + " " + rows.getString(rows.getColumnIndex("data2")) + (photo == null ? "" : " photo " + photo.length + " bytes"));
                    }
                }
                break;
            case "welcome": {
                // Prints the stored welcome operation's first image path, and its size when that
                // file exists.
                WelcomeOperation welcome = new DatabaseAccessor(app).queryWelcomeOperation();
                String image = welcome == null ? null : welcome.getImage1();
                System.out.println("welcome image: " + image + (image != null && new File(image).isFile() ? " (" + new File(image).length() + " bytes)" : ""));
                break;
            }
            case "wait":
                // Advances the looper clock by the given number of milliseconds.
                AppHost.runClock(Long.parseLong(arg));
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }

    /** A row of the phone book: a name (given name) or a phone number (mobile). */
    private void insertData(long rawContactId, String mimetype, String value) {
        ContentValues values = new ContentValues();
        values.put(Data.RAW_CONTACT_ID, rawContactId);
        values.put(Data.MIMETYPE, mimetype);
        values.put("data1", value);
        // For a phone row, data2 is the type column, set to mobile. For a name row it is the given
        // name, so the whole name is stored as the given name.
        values.put("data2", mimetype.equals(Phone.CONTENT_ITEM_TYPE) ? String.valueOf(Phone.TYPE_MOBILE) : value);
        app.getContentResolver().insert(Data.CONTENT_URI, values);
    }

    private View view(Activity activity, String idName) {
        // Resolves an id name to its resource id in the activity's package. An unknown name, or a
        // view that is not on this screen, ends in the error below.
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("no view " + idName + " on " + activity.getLocalClassName());
        }
        return view;
    }

    /** A screen of the app that the last action started is shown next. */
    private Activity follow(Activity activity) throws Exception {
        // frame runs first, so a paused choreographer gets to lay out and deliver whatever the
        // action triggered.
        frame();
        // A finished child is shown one last time, and its result code and intent go to the parent
        // that started it. The parent is then followed in turn, because it may itself finish or
        // start another screen.
        if (activity.isFinishing() && !parents.isEmpty()) {
            show(activity);
            Activity parent = parents.pop();
            try {
                shadowOf(parent).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(),
                        shadowOf(activity).getResultIntent());
            } catch (RuntimeException e) {
                // started without asking for a result
            }
            AppHost.settle();
            return follow(parent);
        }
        // Peeks first and takes the intent only after it is known to exist, so each started screen
        // is followed once.
        Intent next = shadowOf(activity).peekNextStartedActivity();
        if (next == null) {
            return activity;
        }
        shadowOf(activity).getNextStartedActivity();
        ComponentName component = next.getComponent();
        // Intents with no component, or for another package, are only printed, and the current
        // screen stays.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            System.out.println("started: " + next);
            return activity;
        }
        System.out.println("started: " + component.getShortClassName() + " " + next.getExtras());
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            orient(cls);
            // The current screen becomes the parent that receives the child's result when the
            // child finishes.
            parents.push(activity);
            // Recurses, so a child that at once starts or finishes another screen is followed too.
            return follow(AppHost.launch(cls, next));
        } catch (Exception e) {
            // A failed class lookup or launch stops the run.
            throw new IllegalStateException(e);
        }
    }

    /** With animations on the clock (wait:), nothing is laid out, drawn or answered until a frame passes. */
    private static void frame() {
        if (org.robolectric.shadows.ShadowChoreographer.isPaused()) {
            // Runs only while the choreographer is paused; moving the clock by 50 ms lets frame
            // callbacks due in that time run.
            AppHost.runClock(50);
        }
    }

    private void show(Activity activity) throws Exception {
        frame();
        System.out.println("== " + activity.getClass().getSimpleName() + (activity.isFinishing() ? " (finished)" : ""));
        // Printed only once the screen has set a result code or a result intent.
        if (shadowOf(activity).getResultCode() != 0 || shadowOf(activity).getResultIntent() != null) {
            Intent result = shadowOf(activity).getResultIntent();
            System.out.println("result: " + shadowOf(activity).getResultCode() + " "
                    + (result == null ? "" : result.getExtras()));
        }
        if (activity.getTitle() != null) {
            System.out.println("title: " + activity.getTitle());
        }
        View root = activity.getWindow().getDecorView();
        printTexts(root, "  ");
        Toast toast = ShadowToast.getLatestToast();
        // A toast is printed only when the shown count has grown since the last print, so the same
        // toast is not repeated after each action.
        if (toast != null && toast.getView() != null && ShadowToast.shownToastCount() > toastsShown) {
            toastsShown = ShadowToast.shownToastCount();
            System.out.println("toast:");
            printTexts(toast.getView(), "  ");
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is printed, and only while it is still showing.
        if (dialog != null && dialog.isShowing()) {
            System.out.println("dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        // A screen that has not been laid out has zero size and gets no image. A later screen of
        // the same class overwrites the earlier file.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File file = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screen: " + file);
        }
    }

    private static void printTexts(View view, String indent) {
        // A hidden or gone view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String id = "";
            try {
                // Only positive ids are looked up, so views without an id print their text alone.
                id = view.getId() > 0 ? view.getResources().getResourceEntryName(view.getId()) + ": " : "";
            } catch (RuntimeException e) {
                // a view id made at run time has no name
            }
            System.out.println(indent + id + ((TextView) view).getText());
        }
        // Suggestions are printed only when the typed text is long enough to filter and an adapter
        // is set.
        if (view instanceof AutoCompleteTextView && ((AutoCompleteTextView) view).enoughToFilter()
                && ((AutoCompleteTextView) view).getAdapter() != null) {
            ListAdapter suggestions = ((AutoCompleteTextView) view).getAdapter();
            for (int i = 0; i < suggestions.getCount(); i++) {
                System.out.println(indent + "suggestion " + i + ":");
                // Each suggestion row is made fresh from the adapter and walked like any other
                // view.
                printTexts(suggestions.getView(i, null, (ViewGroup) view.getParent()), indent + "  ");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children keep the parent's indent, so the output is flat except for suggestion
                // rows.
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}

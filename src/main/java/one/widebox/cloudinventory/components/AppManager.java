package one.widebox.cloudinventory.components;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Stack of the open activities, so screens can be finished and returned to by class.
 */
public class AppManager {

    private static final Stack<Activity> activityStack = new Stack<>();
    private static AppManager instance;

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * The activity added last that is still open; finished ones are dropped from the top first.
     */
    public Activity currentActivity() {
        while (!activityStack.isEmpty() && activityStack.lastElement().isFinishing()) {
            activityStack.pop();
        }
        return activityStack.isEmpty() ? null : activityStack.lastElement();
    }

    /** Finishes the current activity. */
    public void finishActivity() {
        Activity activity = currentActivity();
        if (activity != null) {
            activityStack.remove(activity);
            activity.finish();
        }
    }

    public boolean isActivityExist(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                return true;
            }
        }
        return false;
    }

    /** Finishes every activity above the last one of the given class. */
    public void backToActivity(Class<?> cls) {
        while (!activityStack.isEmpty() && !activityStack.lastElement().getClass().equals(cls)) {
            activityStack.pop().finish();
        }
    }

    /** Finishes every activity but those of the given class. */
    public void backToLoginActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /** Finishes all activities. */
    public void AppExit(Context context) {
        while (!activityStack.isEmpty()) {
            activityStack.pop().finish();
        }
    }
}

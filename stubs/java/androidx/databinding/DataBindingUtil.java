/*
 * Stand-in for androidx.databinding.DataBindingUtil, the data binding runtime's entry point (not
 * served here). It inflates the layout, then builds the binding class named after the layout
 * (activity_home -> ActivityHomeBinding) from the nearest "databinding" package above the caller's
 * package, through its public (View root) constructor.
 */
package androidx.databinding;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public class DataBindingUtil {

    private DataBindingUtil() {
    }

    /** Sets the activity's content to the layout and returns its binding. */
    public static <T extends ViewDataBinding> T setContentView(Activity activity, int layoutId) {
        activity.setContentView(layoutId);
        ViewGroup content = activity.findViewById(android.R.id.content);
        View root = content.getChildAt(content.getChildCount() - 1);
        return bind(activity, root, layoutId);
    }

    /** Inflates the layout (attached to parent only when asked) and returns its binding. */
    public static <T extends ViewDataBinding> T inflate(LayoutInflater inflater, int layoutId,
                                                        ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(layoutId, parent, false);
        if (attachToParent && parent != null) {
            parent.addView(root);
        }
        return bind(inflater.getContext(), root, layoutId);
    }

    @SuppressWarnings("unchecked")
    private static <T extends ViewDataBinding> T bind(Context context, View root, int layoutId) {
        String className = bindingClassName(context.getResources().getResourceEntryName(layoutId));
        ClassLoader loader = DataBindingUtil.class.getClassLoader();
        for (String pkg : candidatePackages(context)) {
            Class<?> type;
            try {
                type = Class.forName(pkg + ".databinding." + className, true, loader);
            } catch (ClassNotFoundException e) {
                continue;
            }
            try {
                Constructor<?> constructor = type.getConstructor(View.class);
                return (T) constructor.newInstance(root);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot build " + type.getName(), e);
            }
        }
        throw new IllegalStateException("No binding class " + className + " for "
                + context.getClass().getName());
    }

    /** activity_ncrave_screen -> ActivityNcraveScreenBinding */
    private static String bindingClassName(String layoutName) {
        StringBuilder name = new StringBuilder();
        for (String part : layoutName.split("_")) {
            if (!part.isEmpty()) {
                name.append(Character.toUpperCase(part.charAt(0))).append(part.substring(1));
            }
        }
        return name.append("Binding").toString();
    }

    /**
     * The package of the activity behind the context, then each package above it, then the
     * application's package.
     */
    private static List<String> candidatePackages(Context context) {
        Context owner = context;
        while (!(owner instanceof Activity) && owner instanceof ContextWrapper
                && ((ContextWrapper) owner).getBaseContext() != null) {
            owner = ((ContextWrapper) owner).getBaseContext();
        }
        if (!(owner instanceof Activity)) {
            owner = context;
        }
        List<String> packages = new ArrayList<>();
        String pkg = owner.getClass().getName();
        int dot = pkg.lastIndexOf('.');
        while (dot > 0) {
            pkg = pkg.substring(0, dot);
            packages.add(pkg);
            dot = pkg.lastIndexOf('.');
        }
        if (!packages.contains(context.getPackageName())) {
            packages.add(context.getPackageName());
        }
        return packages;
    }
}

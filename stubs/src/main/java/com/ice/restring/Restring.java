/*
 * Strings handed in are held only in static memory, looked up by language code and resource entry
 * name, and served through the wrapped context's resources and inflater.
 */
package com.ice.restring;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the Restring library (not served by any registry here): it keeps the strings the
 * app hands it per language and serves them, through the wrapped context, in place of the
 * resource strings of the same name, both to the context's own lookups and to the text and hint
 * of the views inflated through it.
 */
public final class Restring {

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final Map<String, Map<String, String>> sStrings = new HashMap<>();
    private static RestringConfig sConfig;

    private Restring() {
    }

    /**
     * The context is not used, and the config is only stored: its persist flag changes nothing, so
     * the handed strings are lost when the process ends.
     */
    public static void init(Context context, RestringConfig config) {
        sConfig = config;
    }

    public static void setString(String language, String key, String value) {
        synchronized (sStrings) {
            Map<String, String> strings = sStrings.get(language);
            if (strings == null) {
                strings = new HashMap<>();
                sStrings.put(language, strings);
            }
            strings.put(key, value);
        }
    }

    static String getString(String language, String key) {
        synchronized (sStrings) {
            Map<String, String> strings = sStrings.get(language);
            return strings == null ? null : strings.get(key);
        }
    }

    /** The string handed for a resource in the language of the given resources, or null. */
    @SuppressWarnings("deprecation")
    private static String translation(Resources resources, int id) {
        if (id == 0) {
            return null;
        }
        try {
            Locale locale = resources.getConfiguration().locale;
            return getString(locale == null ? Locale.getDefault().getLanguage() : locale.getLanguage(),
                    resources.getResourceEntryName(id));
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /** Gives an inflated text view the handed strings of its text and hint resources. */
    private static void translate(View view, AttributeSet attrs) {
        // Only a TextView's text and hint attributes are replaced here; other views and attributes
        // keep their resource strings.
        if (!(view instanceof TextView) || attrs == null) {
            return;
        }
        TextView textView = (TextView) view;
        String text = translation(view.getResources(), attrs.getAttributeResourceValue(ANDROID, "text", 0));
        if (text != null) {
            textView.setText(text);
        }
        String hint = translation(view.getResources(), attrs.getAttributeResourceValue(ANDROID, "hint", 0));
        if (hint != null) {
            textView.setHint(hint);
        }
    }

    public static Context wrapContext(Context base) {
        return new RestringContextWrapper(base);
    }

    private static class RestringContextWrapper extends ContextWrapper {
        private Resources mResources;
        private LayoutInflater mInflater;

        RestringContextWrapper(Context base) {
            super(base);
        }

        @Override
        public Object getSystemService(String name) {
            if (!LAYOUT_INFLATER_SERVICE.equals(name)) {
                return super.getSystemService(name);
            }
            if (mInflater == null) {
                mInflater = new RestringLayoutInflater(LayoutInflater.from(getBaseContext()), this);
            }
            return mInflater;
        }

        @Override
        public Resources getResources() {
            Resources base = super.getResources();
            if (mResources == null || mResources.getConfiguration() != base.getConfiguration()) {
                mResources = new RestringResources(base);
            }
            return mResources;
        }
    }

    /**
     * Inflates as the system's inflater does. The factories that screens set (AppCompat's, the
     * fragments') still create their views; the screen's own factory comes last and creates what
     * none of them did. Each view so made gets the handed strings.
     */
    private static class RestringLayoutInflater extends LayoutInflater {
        private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

        RestringLayoutInflater(LayoutInflater original, Context newContext) {
            super(original, newContext);
        }

        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new RestringLayoutInflater(this, newContext);
        }

        @Override
        public View onCreateView(Context viewContext, View parent, String name, AttributeSet attrs) throws ClassNotFoundException {
            for (int i = 0; ; i++) {
                try {
                    return createView(viewContext, name, PREFIXES[i], attrs);
                } catch (ClassNotFoundException e) {
                    if (i == PREFIXES.length - 1) {
                        throw e;
                    }
                }
            }
        }

        @Override
        public void setFactory2(Factory2 factory) {
            super.setFactory2(new TranslatingFactory(factory, null));
        }

        @Override
        public void setPrivateFactory(Factory2 factory) {
            super.setPrivateFactory(new TranslatingFactory(factory, this));
        }
    }

    private static class TranslatingFactory implements LayoutInflater.Factory2 {
        private final LayoutInflater.Factory2 mFactory;
        /** Creates the views that the factory does not; null leaves them to the next factory. */
        private final LayoutInflater mCreator;

        TranslatingFactory(LayoutInflater.Factory2 factory, LayoutInflater creator) {
            mFactory = factory;
            mCreator = creator;
        }

        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            View view = mFactory.onCreateView(parent, name, context, attrs);
            if (view == null && mCreator != null) {
                try {
                    view = name.indexOf('.') < 0 ? mCreator.onCreateView(context, parent, name, attrs)
                            : mCreator.createView(context, name, null, attrs);
                } catch (ClassNotFoundException e) {
                    throw new InflateException(attrs.getPositionDescription() + ": no class " + name, e);
                }
            }
            translate(view, attrs);
            return view;
        }

        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }

    @SuppressWarnings("deprecation")
    private static class RestringResources extends Resources {
        RestringResources(Resources base) {
            super(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration());
        }

        private String lookup(int id) {
            return translation(this, id);
        }

        @Override
        public CharSequence getText(int id) throws NotFoundException {
            String value = lookup(id);
            return value != null ? value : super.getText(id);
        }

        @Override
        public String getString(int id) throws NotFoundException {
            String value = lookup(id);
            return value != null ? value : super.getString(id);
        }

        @Override
        public String getString(int id, Object... formatArgs) throws NotFoundException {
            String value = lookup(id);
            return value != null ? String.format(value, formatArgs) : super.getString(id, formatArgs);
        }
    }
}

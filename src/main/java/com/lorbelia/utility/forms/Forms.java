/*
 * Builds Android form editors by reflection. Each field of a data object gets a widget chosen by
 * its declared type and is pre-filled from the object's current value. User edits are written
 * straight back into that object before an optional IFormValueChanged listener is called.
 * createEditor dispatches to per-type builders, which add their widgets to a caller-supplied
 * LinearLayout; appendName and wrapWithTitle place a localized title beside or above each widget,
 * and Localizer supplies labels and enum captions. Reflection failures are printed and swallowed,
 * so a field that cannot be read or written keeps the widget's default and is left unchanged in
 * the object.
 */
package com.lorbelia.utility.forms;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lorbelia.R;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Forms {

    /**
     * Called after a widget has written a new value into the field, with the field and the object
     * that owns it. The listener can read the updated value back through the field.
     */
    public interface IFormValueChanged {
        void onChanged(Field field, Object object);
    }

    /**
     * Boxed primitive classes plus Void, used only by isWrapperType for an exact class match.
     * Subclasses and primitive classes such as int.class are not members.
     */
    private static final Set<Class> WRAPPER_TYPES = new HashSet<>(
            Arrays.asList(
                    Boolean.class, Character.class,
                    Byte.class, Short.class,
                    Integer.class, Long.class,
                    Float.class, Double.class,
                    Void.class
            ));


    /**
     * Puts a localized title and the given editor side by side in a new horizontal row. The row is
     * appended to the parent. Both children get weight 1, so they share the row width equally.
     */
    public static void appendName(Context context, LinearLayout parentLayout, String fieldName, View view) {

        View tv = createTitle(context, fieldName);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        horizontalLayout.addView(tv);
        horizontalLayout.addView(view);

        parentLayout.addView(horizontalLayout);
    }

    /**
     * Edits a primitive boolean field with a checkbox labelled by the localized field name. There
     * is no separate title row.
     */
    public static void createBoolEd(final Context context, LinearLayout parentLayout, final Field f, final Object obj, final IFormValueChanged listener) {

        final CheckBox checkBox = new CheckBox(context);
        checkBox.setText(Localizer.toStringType(context, f.getName()));
        checkBox.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);

        // Falls back to unchecked when the field cannot be read, for example when it is not
        // accessible or obj is not an instance of its declaring class.
        boolean value = false;
        try {
            value = f.getBoolean(obj);
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        checkBox.setChecked(value);

        // Each toggle writes the new state immediately. The listener is skipped when the write
        // throws, so it only hears about values that were actually stored.
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

            try {
                f.setBoolean(obj, isChecked);
                if (listener != null) {
                    listener.onChanged(f, obj);
                }
            } catch (IllegalAccessException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        });

        parentLayout.addView(checkBox);
    }

    /**
     * Chooses the editor by the field's declared type, in this order: enum, primitive boolean,
     * Boolean (three-state), String, then floating-point and integral numbers. Each match returns
     * at once. For example, a Long field gets a numeric text box without the decimal flag.
     */
    public static void createEditor(Object obj, Field f, IFormValueChanged listener, Context context, LinearLayout parentLayout) {

        if (f.getType().isEnum()) {
            createEnumEd(context, parentLayout, f, obj, listener);
            return;
        }

        if (f.getType().equals(boolean.class)) {
            createBoolEd(context, parentLayout, f, obj, listener);
            return;
        }

        if (f.getType().equals(Boolean.class)) {
            createOptBoolEd(context, parentLayout, f, obj, listener);
            return;
        }

        if (f.getType().equals(String.class)) {
            createStringEd(context, parentLayout, f, obj, InputType.TYPE_CLASS_TEXT, listener);
            return;
        }

        if (f.getType().equals(Float.class) || f.getType().equals(float.class) ||f.getType().equals(Double.class) || f.getType().equals(double.class)) {
            createStringEd(context, parentLayout, f, obj, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, listener);
            return;
        }

        if (f.getType().equals(Integer.class) || f.getType().equals(int.class) || f.getType().equals(Long.class) || f.getType().equals(long.class)) {
            createStringEd(context, parentLayout, f, obj, InputType.TYPE_CLASS_NUMBER, listener);
            return;
        }

        // Any other field is treated as a list; only lists of enums get an editor
        ParameterizedType listType = (ParameterizedType) f.getGenericType();
        // Reads the first generic argument, e.g. Color for a List<Color> field. Lists of any
        // non-enum element type get no widget at all.
        Class<?> listClass = (Class<?>) listType.getActualTypeArguments()[0];
        if (listClass.isEnum()) {
            createEnumListEd(context, parentLayout, f, obj, listener);
            return;
        }

    }

    /**
     * Edits an enum field with a spinner whose entries are the localized constants in declaration
     * order. Spinner positions therefore equal indexes into vals.
     */
    public static void createEnumEd(final Context context, LinearLayout parentLayout, final Field f, final Object obj, final IFormValueChanged listener) {

        final Object[] vals = f.getType().getEnumConstants();
        final List<String> listTitle = new ArrayList<>();
        for (Object val : vals) {
            listTitle.add(Localizer.toStringEnum(context, (Enum) val));
        }

        ArrayAdapter<Object> mAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, listTitle.toArray());

        final Spinner mSpinner = new Spinner(context);
        mSpinner.setAdapter(mAdapter);

        try {
            Object fValue = f.get(obj);
            if (fValue != null) {
                // Selects the position of the current constant. A null field leaves the spinner on
                // its default first entry without writing anything.
                mSpinner.setSelection(Arrays.asList(vals).indexOf(fValue));
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, final int selectedIndex, long id) {

                Object selected = vals[selectedIndex];
                try {
                    // Skips the write and the listener when the chosen constant is already stored.
                    // This absorbs the selection event a Spinner delivers for its initial
                    // position, so only real user changes notify.
                    if (selected.equals(f.get(obj))) {
                        return;
                    }

                    f.set(obj, selected);
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onChanged(f, obj);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        appendName(context, parentLayout, f.getName(), mSpinner);

    }

    /**
     * Shows a title, then one checkbox per enum constant, with the field's list holding exactly
     * the checked constants. Changes mutate that list in place rather than replacing it.
     */
    public static void createEnumListEd(Context context, LinearLayout parentLayout, final Field f, final Object obj, final IFormValueChanged listener) {

        View tv = createTitle(context, f.getName());
        parentLayout.addView(tv);

        ParameterizedType listType = (ParameterizedType) f.getGenericType();
        Class<?> listClass = (Class<?>) listType.getActualTypeArguments()[0];
        Object[] constants = listClass.getEnumConstants();

        List fieldValue = null;

        try {
            fieldValue = (List) f.get(obj);

            // A null list is replaced by a new empty one stored in the field, so later checkbox
            // clicks have a list to add to.
            if (fieldValue == null) {
                fieldValue = new ArrayList<>();
                f.set(obj, fieldValue);
            }

        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // Reached when the field could not be read or set; no checkboxes are built in that case.
        if (fieldValue == null) {
            return;
        }

        final List list = fieldValue;

        for (final Object constant : constants) {
            CheckBox checkBox = new CheckBox(context);
            checkBox.setText(Localizer.toStringEnum(context, (Enum) constant));
            checkBox.setChecked(list.contains(constant));
            // Checking appends the constant to the end of the list, and unchecking removes its
            // first occurrence. The listener is told after either change.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (isChecked) {
                    list.add(constant);
                } else {
                    list.remove(constant);
                }

                if (listener != null) {
                    listener.onChanged(f, obj);
                }
            });
            parentLayout.addView(checkBox);
        }
    }

    /**
     * Edits a nullable Boolean through a three-entry spinner: yes, no, and an empty entry meaning
     * unset.
     */
    public static void createOptBoolEd(final Context context, LinearLayout parentLayout, final Field f, final Object obj, final IFormValueChanged listener) {

        // Position is the contract here: 0 maps to true, 1 to false and 2 to null. The listener
        // and the initial selection below both rely on this order.
        String[] values = new String[]{context.getString(R.string.yes), context.getString(R.string.no), ""};
        ArrayAdapter<String> mAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, values);

        final Spinner mSpinner = new Spinner(context);
        mSpinner.setAdapter(mAdapter);

        try {
            Boolean bVal = (Boolean) f.get(obj);
            if (bVal != null) {
                // For example, Boolean.FALSE selects position 1 and null selects the blank entry
                // at 2.
                mSpinner.setSelection(bVal ? 0 : 1);
            } else {
                mSpinner.setSelection(2);
            }

        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (position == 0) {
                        f.set(obj, true);
                    } else if (1 == position) {
                        f.set(obj, false);
                    } else {
                        f.set(obj, null);
                    }
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    e.printStackTrace();
                }

                if (listener != null) {
                    listener.onChanged(f, obj);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        appendName(context, parentLayout, f.getName(), mSpinner);

    }

    /**
     * Lays out two decimal text boxes, for min and max, side by side under one titled group. The
     * title comes from name rather than from either field, and both boxes write into the same obj.
     */
    public static void createRangeEditor(Object obj, String name, Field min, Field max, IFormValueChanged listener, Context context, LinearLayout parentLayout) {

        View minEd = createTextEd(context, min, obj, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, listener);
        View maxEd = createTextEd(context, max, obj, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL, listener);

        LinearLayout horizontalLayout = new LinearLayout(context);
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);

        minEd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        maxEd.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        horizontalLayout.addView(minEd);
        horizontalLayout.addView(maxEd);

        wrapWithTitle(context, parentLayout, name, horizontalLayout);
    }

    /**
     * Adds a text editor for a String or numeric field. type is an InputType mask, or -1 to keep
     * the EditText's default input type.
     */
    public static void createStringEd(final Context context, LinearLayout parentLayout, final Field f, final Object obj, int type, final IFormValueChanged listener) {

        final EditText mEditText = createTextEd(context, f, obj, type, listener);

        appendName(context, parentLayout, f.getName(), mEditText);
    }

    /**
     * Builds an EditText hinted with the localized field name and pre-filled from the field. The
     * watcher then writes every text change back through storeValue and notifies the listener.
     */
    private static EditText createTextEd(final Context context, final Field f, final Object obj, int type, final IFormValueChanged listener) {
        EditText mEditText = new EditText(context);
        mEditText.setHint(Localizer.toStringType(context, f.getName()));

        if (-1 != type) {
            mEditText.setInputType(type);
        }

        try {
            // A null value leaves the box empty, so only the hint shows.
            Object value = f.get(obj);
            if (value != null) {
                String strValue;
                if (value instanceof Float || value instanceof Double) {
                    // The shortest text that parses back to the value, without an exponent or
                    // trailing zeros, e.g. 1.5 shows as "1.5" and 1234.0 as "1234".
                    strValue = new BigDecimal(value.toString()).stripTrailingZeros().toPlainString();
                } else if (value instanceof Number) {
                    // Pattern "#" prints no grouping, e.g. 1234 shows as "1234".
                    strValue = new DecimalFormat("#").format(value);
                } else {
                    strValue = value.toString();
                }

                mEditText.setText(strValue);
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        mEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every keystroke, not only on completion. Typing "12" therefore stores 1
                // and then 12, with the listener called each time.
                storeValue(f, obj, s.toString());

                if (listener != null) {
                    listener.onChanged(f, obj);
                }
            }
        });
        return mEditText;
    }

    /**
     * Returns a medium-text TextView whose text is the localized name, or the raw name when no
     * string resource matches.
     */
    public static View createTitle(Context context, String name) {
        TextView tv = new TextView(context);
        tv.setText(Localizer.toStringType(context, name));
        tv.setTextAppearance(context, android.R.style.TextAppearance_DeviceDefault_Medium);
        return tv;
    }

    /**
     * Returns the text of the EditText with this id under view, or defaultVal when no view with
     * that id is found.
     */
    public static String getFormValue(View view, int id, String defaultVal) {
        EditText et = view.findViewById(id);
        if (et != null) {
            return et.getText().toString();
        } else {
            return defaultVal;
        }
    }

    public static boolean isWrapperType(Class<?> clazz) {
        return WRAPPER_TYPES.contains(clazz);
    }

    /**
     * Sets the EditText with this id under view, treating null as an empty string. It does nothing
     * when the id is not found.
     */
    public static void setFormValue(View view, int id, String val) {
        EditText et = view.findViewById(id);
        if (et != null) {
            et.setText(val != null ? val : "");
        }
    }

    /**
     * Parses text into the field according to its exact declared type. NumberFormatException is an
     * IllegalArgumentException, so empty or malformed numbers reach the catch below. For example,
     * "" clears an Integer field to null but leaves an int field holding its previous value.
     */
    private static void storeValue(Field f, Object obj, String text) {
        try {
            if (f.getType().equals(String.class)) {
                f.set(obj, text);
            } else if (f.getType().equals(Float.class) || f.getType().equals(float.class)) {
                f.set(obj, Float.parseFloat(text));
            } else if (f.getType().equals(Integer.class) || f.getType().equals(int.class)) {
                f.set(obj, Integer.parseInt(text));
            } else if (f.getType().equals(Long.class) || f.getType().equals(long.class)) {
                f.set(obj, Long.parseLong(text));
            } else if (f.getType().equals(Double.class) || f.getType().equals(double.class)) {
                f.set(obj, Double.parseDouble(text));
            } else {
                // Types without a parser, such as enums or lists, are left untouched.
                return;
            }
        } catch (IllegalAccessException | IllegalArgumentException e) {
            e.printStackTrace();

            // Unparsable input clears nullable fields
            try {
                if (!f.getType().isPrimitive()) {
                    f.set(obj, null);
                }
            } catch (IllegalAccessException | IllegalArgumentException ne) {
                ne.printStackTrace();
            }
        }
    }

    /**
     * Checks validators in iteration order and stops at the first failure, so later validators are
     * not run and show no error. An empty collection counts as valid.
     */
    public static boolean validate(Collection<IFieldValidator> validators) {
        for (IFieldValidator validator : validators) {
            if (!validator.isValid()) {
                return false;
            }
        }

        return true;
    }


    /**
     * Appends a title and then a vertical group holding the view, so the title sits above the
     * content instead of beside it.
     */
    public static void wrapWithTitle(Context context, LinearLayout parentLayout, String fieldName, View view) {

        LinearLayout groupLayout = new LinearLayout(context);
        groupLayout.setOrientation(LinearLayout.VERTICAL);

        parentLayout.addView(createTitle(context, fieldName));
        groupLayout.addView(view);
        parentLayout.addView(groupLayout);
    }
}

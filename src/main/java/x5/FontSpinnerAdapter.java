/*
 * Gives a spinner whose selected view and drop-down rows show each label in its own typeface,
 * loading every typeface once up front and looking it up by row position.
 */
package x5;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

/**
 * Shows each font label in its own font, loaded from the asset file at the same position.
 */
public class FontSpinnerAdapter extends ArrayAdapter<String> {
    private final Typeface[] typefaces;

    /**
     * Labels and files are matched by index, so files needs at least as many entries as labels, or
     * withFont fails for a position that has no typeface.
     */
    public FontSpinnerAdapter(Context context, int resource, String[] files, String[] labels) {
        super(context, resource, labels);
        typefaces = new Typeface[files.length];
        for (int i = 0; i < files.length; i++) {
            typefaces[i] = Typeface.createFromAsset(context.getAssets(), files[i]);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getView(position, convertView, parent), position);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return withFont(super.getDropDownView(position, convertView, parent), position);
    }

    /**
     * The cast holds because an ArrayAdapter built without a field id requires the row resource to
     * be a TextView.
     */
    private View withFont(View view, int position) {
        ((TextView) view).setTypeface(typefaces[position]);
        return view;
    }
}

/*
 * Supplies grid cells for promoted apps, each showing the app's icon and name. getView reuses a
 * recycled cell when one is given, or inflates the layout passed in, which must contain
 * img_appicon and txt_appname.
 */
package photo.villa.editor.editoreye.MitUtils.AdsGridServiceUtils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import java.util.List;

import photo.villa.editor.editoreye.R;

/**
 * Grid cells of promoted apps: the icon loaded from the service and the app name.
 */
public class AdsGridAdapter extends ArrayAdapter<AppItem> {
    private final Activity activity;
    private final int layoutId;

    public AdsGridAdapter(Activity activity, int layoutId, List<AppItem> apps) {
        super(activity, layoutId, apps);
        this.activity = activity;
        this.layoutId = layoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(layoutId, parent, false);
        }
        AppItem item = getItem(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.img_appicon);
        // Glide shows the placeholder until the icon downloads, and loading into a recycled view
        // replaces its earlier request, so a reused cell does not end up with the previous app's
        // icon.
        Glide.with(activity).load(item.getIconUrl()).placeholder(R.drawable.ic_app_placeholder).into(icon);
        ((TextView) convertView.findViewById(R.id.txt_appname)).setText(item.getAppName());
        return convertView;
    }
}

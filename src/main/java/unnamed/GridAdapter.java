/*
 * Binds up to six GridItem entries to grid cells inflated from grid_single. Each cell gets the
 * item's title as text and the item's image URL loaded by Picasso into its image view. The
 * constructor keeps the list reference it is given rather than copying it.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.alert.notification.lockscreen.R;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class GridAdapter extends BaseAdapter
{
    ArrayList<GridItem> items;
    private Context context;


    public GridAdapter(final Context context, ArrayList<GridItem> grids)
    {
        this.context = context;
        this.items = grids;
    }

    public int getCount()
    {
        // The grid shows at most six cells, and fewer when the list is shorter, because position
        // indexes it directly.
        return Math.min(items.size(), 6);
    }

    /**
     * getView reads the list directly, so getItem and getItemId do not take part in binding.
     */
    public Object getItem(final int position)
    {
        return null;
    }

    public long getItemId(final int position)
    {
        return 0L;
    }

    public View getView(final int position, View convertView, final ViewGroup viewGroup)
    {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // A recycled cell from the grid is reused, and a new one is inflated only when none is
        // supplied; either way its text and image are rebound below.
        if (convertView == null)
        {
            convertView = layoutInflater.inflate(R.layout.grid_single, null);
        }
        final TextView textView = (TextView) convertView.findViewById(R.id.grid_text);
        final ImageView imageView = (ImageView) convertView.findViewById(R.id.grid_image);
        textView.setText(items.get(position).title);
        // Picasso loads the image asynchronously and sets it into this cell's image view once it
        // is ready.
        Picasso.with(context).load(items.get(position).getImageUrl()).into(imageView);
        return convertView;
    }
}

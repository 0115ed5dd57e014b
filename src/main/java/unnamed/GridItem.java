package unnamed;

import java.util.ArrayList;

public class GridItem
{
    /**
     * Shared by every instance; getItems hands out this same list, so changes made through it are
     * seen by all callers.
     */
    static ArrayList<GridItem> items = new ArrayList<GridItem>();
    public String title = "";
    String imageUrl = "";
    String caption = "";

    public void setTitle(final String str)
    {
        title = str;
    }

    public String getImageUrl()
    {
        return imageUrl;
    }

    public void setImageUrl(final String str)
    {
        imageUrl = str;
    }

    public String getCaption()
    {
        return caption;
    }

    public void setCaption(final String str)
    {
        caption = str;
    }

    public static ArrayList<GridItem> getItems()
    {
        return items;
    }

}

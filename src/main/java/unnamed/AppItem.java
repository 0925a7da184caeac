package unnamed;

import com.ralreno.oncon.data.PersonAppData;

/** A row of the "other apps" block of the apps page: an app and its category. */
public class AppItem {
    public PersonAppData app;
    public String categoryId;
}

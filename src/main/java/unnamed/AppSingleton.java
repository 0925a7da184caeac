/*
 * Returns the AppSingleton held by the nested Holder class, which creates it when Holder is first
 * initialized.
 */
package unnamed;

public final class AppSingleton {


    // Lazy holder
    public static final class Holder {
        public static AppSingleton instance = new AppSingleton();
    }

    public static AppSingleton getInstance() {
        return Holder.instance;
    }
}

package services;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the app store, which these machines cannot reach: it records each page it was asked
 * to open instead of opening it.
 */
public class AppStore {
    public final List<String> opened = new ArrayList<>();

    public void openApp(String title) {
        opened.add("app:" + title);
    }

    public void openDeveloperPage() {
        opened.add("developer");
    }
}

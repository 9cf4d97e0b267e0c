package meltenia.core.lib.basic;

/**
 * The server's init parameters, name and text, in the order they were added.
 */
public class ServerInitConfig {

    private String[] names;
    private String[] texts;
    private int count = 0;

    public ServerInitConfig(int size) {
        names = new String[size];
        texts = new String[size];
    }

    /**
     * Holds at most size parameters; one more throws ArrayIndexOutOfBoundsException. A repeated
     * name is stored again, and getParameter returns the first one.
     */
    public void addParameter(String name, String text) {
        names[count] = name;
        texts[count] = text;
        count++;
    }

    // null when no parameter has that name
    public String getParameter(String name) {
        for (int i = 0; i < count; i++) {
            if (names[i].equals(name)) {
                return texts[i];
            }
        }
        return null;
    }
}

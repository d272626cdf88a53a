package app.social.model;

/**
 * Plain holder for a titled input. firstInputReflection stays 0 until it is set.
 */
public class InputForm {

    private String title;
    private int firstInputReflection;
    private String input;

    public void setInput(String input) {
        this.input = input;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public int getFirstInputReflection() {
        return firstInputReflection;
    }

    public String getInput() {
        return input;
    }

    public void setFirstInputReflection(int firstInputReflection) {
        this.firstInputReflection = firstInputReflection;
    }
}

package app.social.model;

/**
 * Plain holder for a titled input. inputViewId stays 0 until it is set.
 */
public class InputForm {

    private String title;
    private int inputViewId;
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

    public int getInputViewId() {
        return inputViewId;
    }

    public String getInput() {
        return input;
    }

    public void setInputViewId(int inputViewId) {
        this.inputViewId = inputViewId;
    }
}

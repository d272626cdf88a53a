package app.auth;

/**
 * Only rightCode is readable; the description and id are stored without getters.
 */
public class MenuPermission {
    private String rightCode;

    /**
     * Get right code.
     *
     * @return Returns right code.
     */
    public String getRightCode() {
        return rightCode;
    }

    private String rightDescription;
    private String rightId;
}

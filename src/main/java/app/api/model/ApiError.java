/*
 * Holds one message, either read from an error body or the general fallback that toApiErrors adds.
 */
package app.api.model;

/**
 * One entry of the "Errors" list of a refused answer.
 */
public class ApiError
{
    private String message;

    public ApiError(String message)
    {
        this.message = message;
    }

    public String getMessage()
    {
        return message;
    }
}

/*
 * toApiErrors parses an error body into this type and uses its errors list. It falls back to one
 * general error when the list is null or empty.
 */
package app.api.model;

import java.util.List;

/**
 * The envelope of every answer: {"ResponseState":1,"Result":...} or
 * {"ResponseState":0,"Errors":[{"Message":"..."}]}.
 */
public class ValidationResponse
{
    private int responseState;
    private List<ApiError> errors;

    public int getResponseState()
    {
        return responseState;
    }

    public List<ApiError> getErrors()
    {
        return errors;
    }
}

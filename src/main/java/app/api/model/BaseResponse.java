package app.api.model;

/**
 * Base of the response models read from the API's "Result" member.
 */
public class BaseResponse
{
}

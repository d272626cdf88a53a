package app.api.model;

/**
 * Base of the content models read from the API.
 */
public class BaseApiModel
{
}

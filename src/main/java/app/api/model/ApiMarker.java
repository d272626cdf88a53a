package app.api.model;

/**
 * Base of every request body. GET requests send its fields in the query string, POST requests
 * send it as the JSON body.
 */
public class ApiMarker
{
}

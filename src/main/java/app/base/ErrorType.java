/*
 * Error categories, each a plain constant with no behaviour of its own.
 */
package app.base;

public enum ErrorType
{
	BUSINESS,
	CONFIRMATION,
	SERVERFAILED,
	GENERAL,
	FORCE_UPDATE
}

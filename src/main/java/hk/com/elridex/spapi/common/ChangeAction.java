/*
 * Lists the change kinds unknown, new, update, delete and ignore, with no attached values.
 */
package hk.com.elridex.spapi.common;

public enum ChangeAction{
	kUnknown,
	kNew,
	kUpdate,
	kDelete,
	kIgnore
}

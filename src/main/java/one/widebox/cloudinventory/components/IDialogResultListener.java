/*
 * Single-method generic callback delivering one result value of type T.
 */
package one.widebox.cloudinventory.components;

public interface IDialogResultListener<T>{
    void onDataResult(T result);
}

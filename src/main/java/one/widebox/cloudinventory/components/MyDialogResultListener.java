/*
 * Generic one-value callback shaped like IDialogResultListener, but a separate,
 * non-interchangeable type.
 */
package one.widebox.cloudinventory.components;

public interface MyDialogResultListener<T>{
    void onDataResult(T result);
}

/*
 * Runs on the UI thread after a 200 and reports the URL that answered.
 */
package app.support;

class SuccessNotifier implements Runnable {
    final FallbackCallback outer;

    SuccessNotifier(FallbackCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        outer.listener.requestSuccess(outer.url);
    }
}

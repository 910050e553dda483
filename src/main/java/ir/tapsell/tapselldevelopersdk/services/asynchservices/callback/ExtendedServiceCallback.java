/*
 * Forwards failure, with its code and message unchanged, and success to the wrapped callback when
 * one was given; with a null callback both calls do nothing.
 */
package ir.tapsell.tapselldevelopersdk.services.asynchservices.callback;

import ir.tapsell.tapselldevelopersdk.NoProguard;

public class ExtendedServiceCallback implements NoProguard, ServiceCallback{

    private ServiceCallback oldCallBack;

    public ExtendedServiceCallback(ServiceCallback oldCallBack) {
        this.oldCallBack = oldCallBack;
    }

    @Override
    public void failed(int errorCode, String message){
        if(oldCallBack != null)
            oldCallBack.failed(errorCode, message);
    }

    @Override
    public void success(){
        if(oldCallBack != null)
            oldCallBack.success();
    }

}

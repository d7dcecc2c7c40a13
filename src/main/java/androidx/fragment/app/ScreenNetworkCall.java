package androidx.fragment.app;

import android.content.Context;

import com.draralio.app.net.ApiException;
import com.draralio.app.net.DraralioApi;
import com.draralio.app.net.Dto;
import com.draralio.app.net.NetworkCall;
import com.draralio.app.net.Transformer;
import com.draralio.app.ui.history.UploadedFragment;
import com.draralio.app.ui.tasks.TaskDetailFragment;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import okhttp3.HttpUrl;

/**
 * The app's network calls of two targets, chosen by kind: 4 the uploaded list's recent
 * screenshots, 6 a call whose result goes through a transformer, 8 the task of the task screen.
 */
public final class ScreenNetworkCall implements NetworkCall {
    public final Object target;
    public final int kind;
    public final Object arg;

    public ScreenNetworkCall(Object target, int kind, Object arg) {
        this.target = target;
        this.kind = kind;
        this.arg = arg;
    }

    @Override
    public final Object run() throws ApiException, IOException, InvalidAlgorithmParameterException, InvalidKeyException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, SignatureException, UnrecoverableKeyException, CertificateException {
        switch (kind) {
            case 4:
                // The job id is read when the call runs; a blank one lists every job.
                return DraralioApi.getScreenshots((Context) arg, ((UploadedFragment) target).jobId);
            case 6:
                return ((Transformer) target).transform(((NetworkCall) arg).run());
            default: {
                HttpUrl.Builder url = DraralioApi.buildApiRequest("seeding/tasks");
                url.addPathSegment(((TaskDetailFragment) target).taskId);
                return (Dto.PostingTask) DraralioApi.execute((Context) arg, url.build(), Dto.PostingTask.class);
            }
        }
    }
}

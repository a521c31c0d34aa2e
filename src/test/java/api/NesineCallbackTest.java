/*
 * Drives NesineCallback directly with hand-built Retrofit responses and a recording subclass. Each
 * hook appends a line to calls, and the error hook also copies error messages into errors and its
 * body into data, so every test checks both which hooks ran and their order. Bodies are parsed
 * with the app's shared Gson, so BaseModel fields are read as in the app. Robolectric supplies the
 * NesineLiveScoreApp instance whose server clock the callback writes.
 */
package api;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import api.converter.GsonFactory;
import livescore.model.BaseModel;
import livescore.model.NesineApiError;
import okhttp3.Headers;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import telririo.NesineLiveScoreApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class NesineCallbackTest {
    private final List<String> calls = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();
    private BaseModel<String> data;

    private final NesineCallback<BaseModel<String>> callback = new NesineCallback<BaseModel<String>>() {
        public void onSuccess(Call<BaseModel<String>> call, Response<BaseModel<String>> response) {
            calls.add("success " + response.body().getData());
        }

        public void onNesineErrorListWithData(int code, List<NesineApiError> list, BaseModel<String> body) {
            calls.add("error " + code);
            for (NesineApiError error : list) {
                errors.add(error.getMessage());
            }
            data = body;
        }

        public void onFail(Call<BaseModel<String>> call, Throwable t) {
            calls.add("fail " + t.getMessage());
        }

        public void onDismissDialog() {
            calls.add("dismiss");
        }
    };

    private static BaseModel<String> body(String json) {
        return GsonFactory.getGson().fromJson(json, new TypeToken<BaseModel<String>>() {
        }.getType());
    }

    @Test
    public void aCleanTwoHundredSucceedsAndSetsTheServerClockFromItsDate() {
        // One hour ahead, cut down to whole seconds because an HTTP date carries no milliseconds.
        // This lets the parsed header equal serverNow exactly.
        long serverNow = (System.currentTimeMillis() / 1000 + 3600) * 1000;
        SimpleDateFormat httpDate = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        callback.onResponse(null, Response.success(body("{\"data\":\"ok\"}"), Headers.of("Date", httpDate.format(new Date(serverNow)))));
        assertEquals(Arrays.asList("dismiss", "success ok"), calls);
        NesineLiveScoreApp app = NesineLiveScoreApp.getInstance();
        assertEquals(serverNow, app.getServerTime());
        // The 2000 ms tolerance absorbs the time that passes between the callback reading the
        // device clock and this line reading it again.
        assertEquals(serverNow - System.currentTimeMillis(), app.getServerClientDiff(), 2000);
    }

    @Test
    public void anyOtherAnswerGoesToTheErrorListWithItsData() {
        // A marker value shows that a response without a Date header leaves the server time
        // untouched.
        NesineLiveScoreApp.getInstance().setServerTime(7);
        // An error response has no parsed body and no Date header, so it must reach the error hook
        // with code 500 and null data.
        callback.onResponse(null, Response.error(500, ResponseBody.create(null, "")));
        assertEquals(Arrays.asList("dismiss", "error 500"), calls);
        assertNull(data);
        assertEquals(7, NesineLiveScoreApp.getInstance().getServerTime());

        // Checks the collection order: the single exceptionInfo "a" first, then the list's "b" and
        // "c". The 200 code is not enough for success once errors are present.
        BaseModel<String> withErrors = body("{\"data\":\"d\",\"exceptionInfo\":{\"message\":\"a\"},"
                + "\"exceptionInfoList\":[{\"message\":\"b\"},{\"message\":\"c\"}]}");
        callback.onResponse(null, Response.success(withErrors));
        assertEquals(Arrays.asList("a", "b", "c"), errors);
        assertSame(withErrors, data);

        // A 200 with a null body also goes to the error hook, with an empty error list and null
        // data.
        callback.onResponse(null, Response.success((BaseModel<String>) null));
        // calls accumulates across the three responses, and the dismiss hook comes before the
        // outcome each time.
        assertEquals(Arrays.asList("dismiss", "error 500", "dismiss", "error 200", "dismiss", "error 200"), calls);
        assertNull(data);
    }

    @Test
    public void aFailureDismissesThenFails() {
        callback.onFailure(null, new IOException("offline"));
        assertEquals(Arrays.asList("dismiss", "fail offline"), calls);
    }
}

/*
 * A Kotlin Function2 with three behaviours selected by kind: reporting an error to the SDK, and
 * two fold steps over coroutine context elements, one building a comma-separated description and
 * one merging an element into a context.
 */
package web.callbacks;

import com.lantavo.spark.dpweb.web.DPSDK;

import kotlin.Unit;
import kotlin.coroutines.CombinedContext;
import kotlin.coroutines.ContinuationInterceptor;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class DpsdkBiAction implements Function2 {
    public final int kind;

    public DpsdkBiAction(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 0 forwards both strings to DPSDK.reportGlobalError. The other kinds are steps of a fold
     * over context elements.
     */
    @Override
    public final Object invoke(Object firstArg, Object secondArg) {
        switch (this.kind) {
            case 0:
                // A null second argument is reported as an empty string; the first argument is
                // passed on as it is.
                DPSDK.INSTANCE.reportGlobalError((String) firstArg, secondArg != null ? (String) secondArg : "");
                return Unit.INSTANCE;
            case 1:
                String acc = (String) firstArg;
                CoroutineContext.Element element = (CoroutineContext.Element) secondArg;
                Intrinsics.checkNotNullParameter(acc, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                // Example: acc "" with element A gives "A"; then acc "A" with element B gives "A,
                // B".
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            default:
                CoroutineContext contextAcc = (CoroutineContext) firstArg;
                CoroutineContext.Element contextElement = (CoroutineContext.Element) secondArg;
                Intrinsics.checkNotNullParameter(contextAcc, "acc");
                Intrinsics.checkNotNullParameter(contextElement, "element");
                // Removing the element's key first means the element replaces any existing one
                // with the same key; if nothing else remains, the element alone is the result.
                CoroutineContext removed = contextAcc.minusKey(contextElement.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                if (removed == empty) {
                    return contextElement;
                }
                ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                // The continuation interceptor, when present, always ends up in the outermost
                // position. Example: acc is Job + Dispatcher and the element is Name; left is Job,
                // so the result is ((Job, Name), Dispatcher).
                ContinuationInterceptor interceptor = removed.get(interceptorKey);
                if (interceptor == null) {
                    return new CombinedContext(removed, contextElement);
                }
                CoroutineContext left = removed.minusKey(interceptorKey);
                if (left == empty) {
                    return new CombinedContext(contextElement, interceptor);
                }
                return new CombinedContext(new CombinedContext(left, contextElement), interceptor);
        }
    }
}

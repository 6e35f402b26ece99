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

    public DpsdkBiAction(int i) {
        this.kind = i;
    }

    /**
     * Kind 0 forwards both strings to DPSDK.handleCallback. The other kinds are steps of a fold
     * over context elements.
     */
    @Override
    public final Object invoke(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                DPSDK.INSTANCE.reportGlobalError((String) obj, obj2 != null ? (String) obj2 : "");
                return Unit.INSTANCE;
            case 1:
                // Renders elements as a comma list. An empty accumulator yields the element alone,
                // so folding A then B gives "A, B".
                String acc = (String) obj;
                CoroutineContext.Element element = (CoroutineContext.Element) obj2;
                Intrinsics.checkNotNullParameter(acc, "acc");
                Intrinsics.checkNotNullParameter(element, "element");
                return acc.length() == 0 ? element.toString() : acc + ", " + element;
            default:
                CoroutineContext acc2 = (CoroutineContext) obj;
                CoroutineContext.Element element2 = (CoroutineContext.Element) obj2;
                Intrinsics.checkNotNullParameter(acc2, "acc");
                Intrinsics.checkNotNullParameter(element2, "element");
                // The element's key is dropped first, so an element with the same key is replaced
                // rather than kept twice.
                CoroutineContext removed = acc2.minusKey(element2.getKey());
                EmptyCoroutineContext empty = EmptyCoroutineContext.INSTANCE;
                if (removed == empty) {
                    return element2;
                }
                ContinuationInterceptor.Key interceptorKey = ContinuationInterceptor.Key;
                ContinuationInterceptor interceptor = removed.get(interceptorKey);
                if (interceptor == null) {
                    return new CombinedContext(removed, element2);
                }
                // The interceptor is taken out and re-added last, so it always stays the outermost
                // element of the combined context.
                CoroutineContext left = removed.minusKey(interceptorKey);
                if (left == empty) {
                    return new CombinedContext(element2, interceptor);
                }
                return new CombinedContext(new CombinedContext(left, element2), interceptor);
        }
    }
}

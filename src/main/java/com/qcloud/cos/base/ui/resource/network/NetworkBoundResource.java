/*
 * Combines a local cache with a network call into one LiveData of Resource. fetchData emits
 * loading and waits for the first cached value. onDbChanged then either serves the cache as
 * success or, when forced or when shouldFetch says so, emits loading with the cached data and
 * starts createCall. A Wrapper response is saved on the disk executor and the cache is then
 * observed again on the main thread as success. A StringValue response becomes an error carrying
 * the cached value and calls onFetchFailed.
 */
package com.qcloud.cos.base.ui.resource.network;

import androidx.arch.core.util.Function;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.Transformations;

import com.qcloud.cos.base.ui.ExecutorProvider;
import com.qcloud.cos.base.ui.resource.Resource;
import com.qcloud.cos.base.ui.value.StringValue;
import com.qcloud.cos.base.ui.value.ValueFactory;
import com.qcloud.cos.base.ui.value.Wrapper;

public abstract class NetworkBoundResource<RequestType, ResultType> {
  private MediatorLiveData<Resource<ResultType>> liveResult;
  private ExecutorProvider appExecutors;
  private RequestType request;

  public interface Transformer<ResultType> {
    ResultType transform(ResultType data);
  }

  public NetworkBoundResource(RequestType request, ExecutorProvider appExecutors) {
    this.appExecutors = appExecutors;
    this.request = request;
    liveResult = new MediatorLiveData<>();
    // Not forced, so shouldFetch decides, and the save step is allowed to update the cache.
    fetchData(request, false, true);
  }

  private void onDbChanged(LiveData<ResultType> dbSource, boolean force, RequestType request, boolean shouldUpdateCache, ResultType dbValue) {
    // Only the first cached value decides. Removing the source also lets the same LiveData be
    // added again below, which MediatorLiveData rejects while it is attached with a different
    // observer.
    liveResult.removeSource(dbSource);
    if (!force && !shouldFetch(dbValue)) {
      // A new LiveData from loadFromDb keeps delivering success for every later cache change.
      liveResult.addSource(loadFromDb(), data -> {
        postResult(data);
      });
    } else {
      liveResult.addSource(dbSource, data -> {
        postLoading(data);
      });
      LiveData<ValueFactory<ResultType>> apiResponse = createCall(request);
      liveResult.addSource(apiResponse, data -> {
        onFetchResponse(apiResponse, dbSource, shouldUpdateCache, dbValue, data);
      });
    }
  }

  private void postLoading(ResultType data) {
    // Null cache values are skipped, so the earlier loading(null) stays until data or a response
    // arrives.
    if (data != null)
      setValue(Resource.loading(data));
  }

  private void postSuccess(ResultType data) {
    if (data != null)
      setValue(Resource.success(data));
  }

  private void observeCachedValue() {
    /*
     * we re-attach dbSource as a new source, it will dispatch its latest
     * value quickly
     */
    LiveData<ResultType> dbSourceNew = loadFromDb();
    liveResult.addSource(dbSourceNew, newData -> {
      postSuccess(newData);
    });
  }

  private void onFetchSuccess(ValueFactory<ResultType> response, boolean shouldUpdateCache) {
    // The cast holds because onFetchResponse calls this only for Wrapper responses. It runs on the
    // disk executor, so saving stays off the main thread.
    saveCallResult(((Wrapper<ResultType>)response).getValue(), shouldUpdateCache);
    // setValue and addSource must run on the main thread, hence the hop back before the cache is
    // observed again.
    appExecutors.mainThread().execute(() -> {
      observeCachedValue();
    });
  }

  private void onFetchResponse(LiveData<ValueFactory<ResultType>> apiSource, LiveData<ResultType> dbSource,
           boolean shouldUpdateCache, ResultType dbValue, ValueFactory<ResultType> response) {
    // Both sources are dropped first, so later cache changes stop emitting loading and the call's
    // LiveData is no longer observed; a null response therefore ends with no new value.
    liveResult.removeSource(dbSource);
    liveResult.removeSource(apiSource);
    if (response == null)
      return;
    if (response instanceof Wrapper)
      appExecutors.getDiskExecutor().execute(() -> {
        onFetchSuccess(response, shouldUpdateCache);
      });
    // A response that is neither Wrapper nor StringValue produces nothing further.
    if (response instanceof StringValue) {
      setValue(Resource.error(((StringValue) response).getValue(), dbValue));
      onFetchFailed();
    }
  }

  private void postResult(ResultType data) {
    // Unlike postSuccess, passes null data through as success.
    setValue(Resource.success(data));
  }

  private void fetchData(RequestType request, boolean force, boolean shouldUpdateCache) {
    liveResult.setValue(Resource.<ResultType>loading(null));
    LiveData<ResultType> dbSource = loadFromDb();
    liveResult.addSource(dbSource, dbValue -> {
      onDbChanged(dbSource, force, request, shouldUpdateCache, dbValue);
    });
  }

  private void setValue(Resource<ResultType> newValue) {
    // This is a reference comparison, and each Resource is built fresh, so in practice every value
    // is set.
    if (liveResult.getValue() != newValue) {
      liveResult.setValue(newValue);
    }
  }

  public LiveData<Resource<ResultType>> asLiveData() {
    return Transformations.map(liveResult, new Function<Resource<ResultType>, Resource<ResultType>>() {
      @Override
      public Resource<ResultType> apply(Resource<ResultType> resultResource) {
        // The transformer is fetched for each value; the default null leaves values unchanged.
        Transformer<Resource<ResultType>> transformer = getTransformer();
        if (transformer != null) {
          return transformer.transform(resultResource);
        }
        return resultResource;
      }
    });
  }

  public LiveData<Resource<Boolean>> asLoadingState(RequestType request) {
    LiveData<Resource<Boolean>> result = Transformations.map(liveResult, new Function<Resource<ResultType>, Resource<Boolean>>() {
      @Override
      public Resource<Boolean> apply(Resource<ResultType> input) {
        // The data is always true; only the status and error message follow the underlying
        // resource.
        Boolean state = true;
        if (input.status == Resource.ResourceStatus.SUCCESS)
          return Resource.success(state);
        else if (input.status == Resource.ResourceStatus.LOADING)
          return Resource.loading(state);
        else return Resource.error(input.message, state);
      }
    });
    // Starts a forced fetch that passes shouldUpdateCache false to saveCallResult; it shares
    // liveResult with asLiveData.
    fetchData(request, true, false);
    return result;
  }

  public void refresh() {
    // Sets the same value again so current observers receive it once more.
    liveResult.setValue(liveResult.getValue());
  }

  public void retry() {
    // A forced fetch that ignores shouldFetch and passes true to saveCallResult.
    fetchData(request, true, true);
  }

  /**
   * Hook called right after an error resource is emitted; empty by default.
   */
  protected void onFetchFailed() {

  }

  protected abstract boolean shouldFetch(ResultType data);

  protected abstract void saveCallResult(ResultType item, boolean shouldUpdateCache);

  protected abstract LiveData<ResultType> loadFromDb();

  protected abstract LiveData<ValueFactory<ResultType>> createCall(RequestType request);

  protected Transformer<Resource<ResultType>> getTransformer() {
    return null;
  }


}

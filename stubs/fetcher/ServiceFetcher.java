// Stand-in for the pyramid runtime's service fetcher base (Baidu component SDK, not served): a
// subclass creates the service it provides.
package fetcher;

import com.baidu.pyramid.runtime.service.ServiceNotFoundException;

public abstract class ServiceFetcher<T> {
    public abstract T createService() throws ServiceNotFoundException;
}

// Stand-in for the hosting framework's resource factory.
package com.sz.service.resource;

public interface ResourceFactory {
	Object makeResource(String resourceName) throws Exception;
}

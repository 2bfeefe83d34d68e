/*
 * Serves WVCM locations from the file store of the StandInRegistry picked by the host and port
 * properties, and checks the callback's login against that registry on each location() call.
 * Resources act straight on the store: reading checks that the path exists, creation makes an
 * empty file or a folder, content is buffered whole and then written, unbind removes the path, and
 * member lists start with the folder itself and wrap each file in FileView.
 */
package org.apache.wvcm;

import com.centrasite.jaxr.StandInRegistry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.wvcm.ControllableFolder;
import javax.wvcm.ControllableResource;
import javax.wvcm.Folder;
import javax.wvcm.Location;
import javax.wvcm.Provider;
import javax.wvcm.ProviderFactory;
import javax.wvcm.Resource;
import javax.wvcm.WvcmException;

/**
 * Stand-in (stubs/) for the JSR-147 WebDAV provider: its locations are paths of
 * the file store of the {@link StandInRegistry} at the provider's host and port;
 * the callback's credentials must be a user of that registry.
 */
public class ProviderImpl implements Provider {

	private final StandInRegistry registry;

	private final String user;

	private final String password;

	public ProviderImpl(ProviderFactory.Callback callback, Hashtable properties) {
		registry = StandInRegistry.get(String.valueOf(properties.get("host")), String.valueOf(properties.get("port")));
		ProviderFactory.Callback.Authentication authentication = callback.getAuthentication(
				String.valueOf(properties.get("realm")), Integer.valueOf(0));
		user = authentication.loginName();
		password = authentication.password();
	}

	public Location location(String string) throws WvcmException {
		try {
			registry.authenticate(user, password);
		} catch (Exception e) {
			throw new WvcmException(e.getMessage(), WvcmException.ReasonCode.UNAUTHORIZED);
		}
		return new PathLocation(string);
	}

	/** A path of the store, with the resource views of it. */
	private class PathLocation implements Location {

		private final String path;

		PathLocation(String path) {
			this.path = path;
		}

		public String string() {
			return path;
		}

		@Override
		public String toString() {
			return path;
		}

		public Location parent() {
			String normalized = StandInRegistry.normalize(path);
			return new PathLocation(normalized.substring(0, Math.max(1, normalized.lastIndexOf('/'))));
		}

		public Resource resource() {
			return new PathResource(this, false);
		}

		public Folder folder() {
			return new PathResource(this, true);
		}

		public ControllableResource controllableResource() {
			return new PathResource(this, false);
		}
	}

	/** A file or folder of the store. */
	private class PathResource implements ControllableFolder {

		private final PathLocation location;

		private final boolean folder;

		PathResource(PathLocation location, boolean folder) {
			this.location = location;
			this.folder = folder;
		}

		public Location location() {
			return location;
		}

		public Resource doReadProperties(Object wantedProperties) throws WvcmException {
			if (!registry.exists(location.path)) {
				throw new WvcmException("Not found: " + location.path, WvcmException.ReasonCode.NOT_FOUND);
			}
			return this;
		}

		public ControllableResource doCreateResource() throws WvcmException {
			if (registry.exists(location.path)) {
				throw new WvcmException("Already exists: " + location.path, WvcmException.ReasonCode.RESOURCE_ALREADY_EXISTS_AT_LOCATION);
			}
			if (folder || location.path.endsWith("/")) {
				registry.createFolder(location.path);
			} else {
				registry.write(location.path, new byte[0]);
			}
			return this;
		}

		/**
		 * The content type is ignored here, whereas in the JSR-147 interface this call sets a
		 * property that a later write sends.
		 */
		public void setContentType(String contentType) {
		}

		public Resource doWriteContent(InputStream content, String contentIdentifier) throws WvcmException {
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int n; (n = content.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
				}
				registry.write(location.path, out.toByteArray());
				return this;
			} catch (IOException e) {
				throw new WvcmException(e.getMessage(), WvcmException.ReasonCode.NOT_FOUND);
			}
		}

		public void doUnbind() throws WvcmException {
			if (!registry.remove(location.path)) {
				throw new WvcmException("Not found: " + location.path, WvcmException.ReasonCode.NOT_FOUND);
			}
		}

		public Iterator doReadMemberList(Object wantedProperties, boolean deep) throws WvcmException {
			List<Resource> members = new ArrayList<Resource>();
			members.add(this);
			for (String below : registry.below(location.path)) {
				if (deep || below.lastIndexOf('/') == StandInRegistry.normalize(location.path).length()) {
					PathResource member = new PathResource(new PathLocation(below), registry.isFolder(below));
					members.add(registry.isFolder(below) ? member : new FileView(member));
				}
			}
			return members.iterator();
		}
	}

	/** A file among a folder's members: no folder. */
	private static class FileView implements ControllableResource {

		private final PathResource resource;

		FileView(PathResource resource) {
			this.resource = resource;
		}

		public Location location() {
			return resource.location();
		}

		public Resource doReadProperties(Object wantedProperties) throws WvcmException {
			return resource.doReadProperties(wantedProperties);
		}

		public ControllableResource doCreateResource() throws WvcmException {
			return resource.doCreateResource();
		}

		public void setContentType(String contentType) {
		}

		public Resource doWriteContent(InputStream content, String contentIdentifier) throws WvcmException {
			return resource.doWriteContent(content, contentIdentifier);
		}

		public void doUnbind() throws WvcmException {
			resource.doUnbind();
		}
	}
}

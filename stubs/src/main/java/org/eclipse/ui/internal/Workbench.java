/*
 * Stand-in for the Eclipse workbench of the client that loads the plug-in. It reads every plugin.xml on the
 * class path: each serviceFactory of extension point org.eclipse.ui.services declares the services it makes,
 * and each factory of extension point org.eclipse.core.runtime.adapters is registered with equinox.common's
 * adapter manager, under the adapter types that its plugin.xml names (as the extension registry's proxy does).
 */
package org.eclipse.ui.internal;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.internal.runtime.AdapterManager;
import org.eclipse.core.internal.runtime.IAdapterFactoryExt;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.services.AbstractServiceFactory;
import org.eclipse.ui.services.IServiceLocator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/** The workbench: one shared instance per declared service. */
public class Workbench implements IWorkbench {

	private static boolean adaptersRegistered;
	private static Workbench current;

	/** Service interface name to the factory class name that declares it, in plugin.xml order. */
	private final Map<String, String> serviceFactories = new LinkedHashMap<String, String>();
	private final Map<String, AbstractServiceFactory> factories = new LinkedHashMap<String, AbstractServiceFactory>();
	private final Map<Class, Object> services = new LinkedHashMap<Class, Object>();

	/** Reads the plugin.xml files of the class path. */
	public Workbench() {
		List<Element> adapterFactories = new ArrayList<Element>();
		try {
			// Extensions come from every plugin.xml this class loader finds, not from the
			// extension registry of resolved bundles as in Eclipse.
			Enumeration<URL> urls = getClass().getClassLoader().getResources("plugin.xml");
			for (URL url : Collections.list(urls)) {
				Document doc;
				try (InputStream in = url.openStream()) {
					doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
				}
				NodeList extensions = doc.getElementsByTagName("extension");
				for (int i = 0; i < extensions.getLength(); i++) {
					Element extension = (Element) extensions.item(i);
					String point = extension.getAttribute("point");
					if ("org.eclipse.ui.services".equals(point)) {
						NodeList serviceElements = extension.getElementsByTagName("service");
						for (int j = 0; j < serviceElements.getLength(); j++) {
							Element service = (Element) serviceElements.item(j);
							Element factory = (Element) service.getParentNode();
							serviceFactories.put(service.getAttribute("serviceClass"), factory.getAttribute("factoryClass"));
						}
					} else if ("org.eclipse.core.runtime.adapters".equals(point)) {
						NodeList factoryElements = extension.getElementsByTagName("factory");
						for (int j = 0; j < factoryElements.getLength(); j++) {
							adapterFactories.add((Element) factoryElements.item(j));
						}
					}
				}
			}
			registerAdapters(adapterFactories);
		} catch (Exception e) {
			throw new IllegalStateException("plugin.xml could not be read", e);
		}
	}

	private static synchronized void registerAdapters(List<Element> adapterFactories) throws ReflectiveOperationException {
		if (adaptersRegistered) {
			return;
		}
		ClassLoader loader = Workbench.class.getClassLoader();
		for (Element factory : adapterFactories) {
			IAdapterFactory adapterFactory = (IAdapterFactory) loader.loadClass(factory.getAttribute("class"))
					.getDeclaredConstructor().newInstance();
			NodeList adapters = factory.getElementsByTagName("adapter");
			String[] adapterNames = new String[adapters.getLength()];
			for (int i = 0; i < adapterNames.length; i++) {
				adapterNames[i] = ((Element) adapters.item(i)).getAttribute("type");
			}
			AdapterManager.getDefault().registerAdapters(new DeclaredAdapterFactory(adapterFactory, adapterNames),
					loader.loadClass(factory.getAttribute("adaptableType")));
		}
		adaptersRegistered = true;
	}

	/**
	 * A factory as plugin.xml declares it: the adapter manager finds it by the adapter types named there, not by
	 * the factory's own getAdapterList().
	 */
	private static final class DeclaredAdapterFactory implements IAdapterFactory, IAdapterFactoryExt {

		private final IAdapterFactory factory;
		private final String[] adapterNames;

		DeclaredAdapterFactory(IAdapterFactory factory, String[] adapterNames) {
			this.factory = factory;
			this.adapterNames = adapterNames;
		}

		@Override
		public <T> T getAdapter(Object adaptableObject, Class<T> adapterType) {
			return factory.getAdapter(adaptableObject, adapterType);
		}

		@Override
		public Class<?>[] getAdapterList() {
			return factory.getAdapterList();
		}

		@Override
		public IAdapterFactory loadFactory(boolean force) {
			// The flag is ignored: the factory was made at registration, so it is always returned,
			// whereas the registry's proxy returns null unless the factory is loaded or force is
			// set.
			return factory;
		}

		@Override
		public String[] getAdapterNames() {
			return adapterNames.clone();
		}
	}

	/** @return the running workbench, made at the first call when none was started */
	public static synchronized Workbench getCurrent() {
		if (current == null) {
			current = new Workbench();
		}
		return current;
	}

	/** @return a new workbench, from now on the running one: the host starts one each time the client starts */
	public static synchronized Workbench start() {
		current = new Workbench();
		return current;
	}

	/** @return the service interfaces that the plugin.xml files declare, in their order */
	public synchronized List<Class> getDeclaredServices() {
		List<Class> declared = new ArrayList<Class>();
		for (String name : serviceFactories.keySet()) {
			try {
				declared.add(getClass().getClassLoader().loadClass(name));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(name + " is declared but not on the class path", e);
			}
		}
		return declared;
	}

	@Override
	public synchronized Object getService(Class api) {
		Object service = services.get(api);
		if (service == null) {
			String factoryName = serviceFactories.get(api.getName());
			if (factoryName == null) {
				return null;
			}
			try {
				AbstractServiceFactory factory = factories.get(factoryName);
				if (factory == null) {
					factory = (AbstractServiceFactory) getClass().getClassLoader().loadClass(factoryName)
							.getDeclaredConstructor().newInstance();
					factories.put(factoryName, factory);
				}
				service = factory.create(api, (IServiceLocator) this, this);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(factoryName + " could not be made", e);
			}
			if (service != null) {
				services.put(api, service);
			}
		}
		return service;
	}
}

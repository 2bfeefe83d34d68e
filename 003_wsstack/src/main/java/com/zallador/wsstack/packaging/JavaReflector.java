package com.zallador.wsstack.packaging;

import com.zallador.wsstack.commons.Resources;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * The JavaReflector creates a ServicesDescriptor from a service class. <br>
 * Every public declared method except main becomes an operation of the service. <br>
 * An existing ServicesDescriptor can be passed in so that several classes can be added to it.
 * 
 */
public class JavaReflector {

	/**
	 * Process a service class into a new ServicesDescriptor
	 * 
	 * @param serviceClass
	 *            - the Service class which will be processed to create the ServicesDescriptor
	 * @param serviceName
	 *            - the name for the service that will be processed
	 * @return the ServicesDescriptor object representing the service
	 */
	public static ServicesDescriptor processClass(Class serviceClass, String serviceName)
			throws PackagingException {
		return processClass(new ServicesDescriptor(), serviceClass, serviceName);
	}

	/**
	 * Adds a service class to the specified descriptor
	 * 
	 * @param descriptor
	 *            - the ServicesDescriptor which will be added to contain the processed implementation class
	 * @param serviceClass
	 *            - the Service class which will be processed to create the ServicesDescriptor
	 * @param serviceName
	 *            - the name for the service that will be processed
	 * @return the ServicesDescriptor object representing the service
	 */
	public static ServicesDescriptor processClass(ServicesDescriptor descriptor,
			Class serviceClass, String serviceName) throws PackagingException {

		if (serviceClass == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSPKE0008", new Object[0]));
		}

		if (descriptor == null) {
			throw new IllegalArgumentException(Resources.getUnlocalizedMessage(
                "WSSPKE0009", new Object[0]));
		}

		// serviceName is passed on unchecked.
		WebService service = new WebService(serviceName);

		service.setServiceClass(serviceClass.getName());
		// Inherited methods are excluded, and the order is unspecified, so operation order may
		// vary between runs. Each overload of a public method yields its own operation with the
		// same name.
		Method[] methods = serviceClass.getDeclaredMethods();
		Method method;

		int methodCount = methods.length;
		for (int i = 0; i < methodCount; i++) {
			method = methods[i];

			// skip main methods and non-public methods
			if (method.getName().equals("main")
					|| !Modifier.isPublic(method.getModifiers())) {
				continue;
			}

			ServiceOperation operation = new ServiceOperation(method.getName());
			service.addOperation(operation);
		}

		// The passed descriptor is changed in place and the same instance is returned.
		descriptor.addService(service);

		return descriptor;
	}

	/*
	 * Strips the package name and returns just the class name, then calls
	 * processClass(ServicesDescriptor, Class, String) with the class name
	 * as the serviceName
	 */
	public static ServicesDescriptor processClass(Class serviceClass)
			throws PackagingException {
		return processClass(new ServicesDescriptor(), serviceClass);
	}
	
	/*
	 * Strips the package name and returns just the class name, then calls
	 * processClass(ServicesDescriptor, Class, String) with the class name
	 * as the serviceName
	 */
	public static ServicesDescriptor processClass(ServicesDescriptor descriptor, 
			Class serviceClass) throws PackagingException {
		if (serviceClass == null) {
			// Only serviceClass is checked here; a null descriptor is rejected by the
			// three-argument overload.
			throw new IllegalArgumentException();
		}
		
		String className = serviceClass.getName();
		// "pkg.Calc" gives "Calc"; a nested "pkg.Outer$Inner" gives "Outer$Inner".
		int dotPos = className.lastIndexOf('.');
		
		String strippedName;
		if (dotPos >= 0) {
			strippedName = className.substring(dotPos + 1);
		}
		else {
			strippedName = className;
		}
		return processClass(descriptor, serviceClass, strippedName);
	}

}

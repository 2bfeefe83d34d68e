package commonj.sdo.impl;

import com.zallador.sdo.impl.AbstractTypeImpl;
import com.zallador.sdo.impl.DataObjectImpl;
import com.zallador.sdo.impl.XSDHelperImpl;
import com.zallador.sdo.impl.registry.TypeRegistry;

import commonj.sdo.DataObject;
import commonj.sdo.Type;
import commonj.sdo.helper.CopyHelper;
import commonj.sdo.helper.DataFactory;
import commonj.sdo.helper.DataHelper;
import commonj.sdo.helper.EqualityHelper;
import commonj.sdo.helper.HelperContext;
import commonj.sdo.helper.TypeHelper;
import commonj.sdo.helper.XMLHelper;
import commonj.sdo.helper.XSDHelper;

/**
 * Stand-in (stubs/): the helpers of a wsstack type registry, in the package of
 * the SDO API whose published version has no such class. Its helper context
 * creates the loader's data objects ({@link DataObjectImpl}); the rest is
 * Tuscany's context of the registry.
 */
public final class HelperProviderImpl {

	private HelperProviderImpl() {
	}

	public static XSDHelper xsdHelper(TypeRegistry registry) {
		return new XSDHelperImpl(registry);
	}

	public static TypeHelper typeHelper(TypeRegistry registry) {
		return registry.getHelperContext().getTypeHelper();
	}

	/** The helper context of the registry (the published HelperProvider has no getContext(TypeRegistry)). */
	public static HelperContext getContext(final TypeRegistry registry) {
		final HelperContext context = registry.getHelperContext();
		final DataFactory factory = new DataFactory() {
			public DataObject create(String uri, String typeName) {
				return create(context.getTypeHelper().getType(uri, typeName));
			}

			public DataObject create(Class interfaceClass) {
				return context.getDataFactory().create(interfaceClass);
			}

			public DataObject create(Type type) {
				return new DataObjectImpl(AbstractTypeImpl.unwrap(type));
			}
		};
		return new HelperContext() {
			public CopyHelper getCopyHelper() {
				return context.getCopyHelper();
			}

			public DataFactory getDataFactory() {
				return factory;
			}

			public DataHelper getDataHelper() {
				return context.getDataHelper();
			}

			public EqualityHelper getEqualityHelper() {
				return context.getEqualityHelper();
			}

			public TypeHelper getTypeHelper() {
				return context.getTypeHelper();
			}

			public XMLHelper getXMLHelper() {
				return context.getXMLHelper();
			}

			public XSDHelper getXSDHelper() {
				return context.getXSDHelper();
			}
		};
	}
}

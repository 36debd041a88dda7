package com.safedk.appwrapper.dexInstrumentors;

import java.util.ArrayList;
import java.util.List;

import com.safedk.appwrapper.WrapperProperties;
import org.jf.dexlib2.Opcode;
import org.jf.dexlib2.iface.Annotation;
import org.jf.dexlib2.iface.AnnotationElement;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.MethodImplementation;
import org.jf.dexlib2.iface.value.BooleanEncodedValue;
import org.jf.dexlib2.iface.value.StringEncodedValue;
import org.jf.dexlib2.immutable.ImmutableClassDef;
import org.jf.dexlib2.immutable.ImmutableMethod;
import org.jf.dexlib2.immutable.ImmutableMethodImplementation;
import org.jf.dexlib2.immutable.reference.ImmutableStringReference;
import safedkwrapper.N.J;

// filters and renames the methods of a class by their @Api annotation
public final class ClassRewriter extends ClassTransformer { 
	private ClassDef classDef = null;
	private J visibility = J.a;
	
	public ClassRewriter(ClassDef classDef) {
		this.classDef = classDef;
	}

	public final ClassDef filterMethods(boolean instrumentSpecial, boolean isObfuscated) {
		// exclude any methods with the premium flag
		List<Method> methods = new ArrayList<>();
		
		for (Method method: classDef.getMethods()) {
			boolean skip = false;
			
			if (instrumentSpecial) {
				// Matched by method name alone, in whatever class is passed; a missing property
				// leaves the method unchanged.
				if (method.getName().equals("extractUrlPrefix")) {
					String extractUrl = WrapperProperties.getInstance().getProperty("server_url");
					ImmutableMethodImplementation body = (extractUrl == null) ? null : makeReturnBody(extractUrl);
					methods.add(withReplacedBody(method, body));
					continue;
				} else if (method.getName().equals("getDefaultConfig")) {
					String replacement = WrapperProperties.getInstance().getProperty("config_prefix");
					ImmutableMethodImplementation body = (replacement == null) ? null : makeReturnBody(replacement);
					methods.add(withReplacedBody(method, body));
					continue;
				}
			}
			
			// for each method, get the @Api annotation
			for (Annotation methodAnnotation: method.getAnnotations()) {
				if (methodAnnotation.getType().equals("Lcom/safedk/android/utils/annotations/Api;")) {
					for (AnnotationElement anElement: methodAnnotation.getElements()) {
						// filter premium methods
						if (anElement.getName().equals("premium")) {
							// The cast expects premium to hold a boolean; any other value type
							// throws ClassCastException.
							if (((BooleanEncodedValue) anElement.getValue()).getValue()) {
								if (isObfuscated) {
									skip = true;
								}
							}
						}
							
						if (anElement.getName().equals("name")) {
							if(isObfuscated) {
								String value = ((StringEncodedValue) anElement.getValue()).getValue();
								// The renamed copy keeps the parameters, return type, flags,
								// annotations and implementation.
								method = new ImmutableMethod(method.getDefiningClass(), value, method.getParameters(), method.getReturnType(), method.getAccessFlags(), method.getAnnotations(), null, method.getImplementation());
							} else {
								skip = true;
							} 
						}
					}
				}
			}
			
			if (! skip) {
				methods.add(method);
			}
		}
		
		return new ImmutableClassDef(classDef.getType(), classDef.getAccessFlags(), classDef.getSuperclass(), classDef.getInterfaces(), classDef.getSourceFile(), classDef.getAnnotations(), classDef.getFields(), methods);
	}

	// builds a body that returns the given string constant
	private ImmutableMethodImplementation makeReturnBody(String value) {
		CodeBuilder builder = new CodeBuilder(classDef);
		// Both instructions use register v0, so the body declares one register and no try blocks
		// or debug info.
		builder.add(J.a(Opcode.CONST_STRING, 0, new ImmutableStringReference(value)));
		builder.add(J.a(Opcode.RETURN_OBJECT, 0));
		return new ImmutableMethodImplementation(1, builder.getInstructions(), null, null);
	}
	
	private static Method withReplacedBody(Method method, MethodImplementation body) {
		// A null body keeps the method as it is. Otherwise only the body changes and the other
		// attributes are copied from method.
		if (body == null) {
			return method;
		}
		
	    // Called with the original method before its body is discarded.
	    MethodPatcher.prepare(method); 

	    return new ImmutableMethod(method.getDefiningClass(), method.getName(), method.getParameters(), method.getReturnType(), method.getAccessFlags(), method.getAnnotations(), null, body);
	}
}

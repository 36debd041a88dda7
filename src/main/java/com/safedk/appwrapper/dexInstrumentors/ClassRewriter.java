package com.safedk.appwrapper.dexInstrumentors;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import com.safedk.appwrapper.WrapperProperties;
import safedkwrapper.N.J;

// filters and renames the methods of a class by their @Api annotation
public final class ClassRewriter extends ClassTransformer { 
	private safedkwrapper.F.c classDef = null;
	private J visibility = J.a;
	
	public ClassRewriter(safedkwrapper.F.c classDef) {
		this.classDef = classDef;
	}

	/**
	 * Returns a new class def with the other parts copied; each method is kept, renamed, given a
	 * new body or dropped.
	 */
	public final safedkwrapper.F.c filterMethods(boolean instrumentSpecial, boolean isObfuscated) {
		// exclude any methods with the premium flag
		List<safedkwrapper.F.g> methods = new ArrayList<>();
		
		for (safedkwrapper.F.g method: (Iterable<safedkwrapper.F.g>) classDef.l()) {
			boolean skip = false;
			
			// These two methods bypass the @Api handling below. Without the matching property they
			// are kept unchanged.
			if (instrumentSpecial) {
				if (method.s_().equals("extractUrlPrefix")) {
					String extractUrl = WrapperProperties.getInstance().getProperty("server_url");
					safedkwrapper.L.p body = (extractUrl == null) ? null : makeReturnBody(extractUrl);
					methods.add(withReplacedBody(method, body));
					continue;
				} else if (method.s_().equals("getDefaultConfig")) {
					String replacement = WrapperProperties.getInstance().getProperty("config_prefix");
					safedkwrapper.L.p body = (replacement == null) ? null : makeReturnBody(replacement);
					methods.add(withReplacedBody(method, body));
					continue;
				}
			}
			
			// for each method, get the @Api annotation
			for (safedkwrapper.F.a methodAnnotation: (Set<safedkwrapper.F.a>) method.i()) {
				if (methodAnnotation.b().equals("Lcom/safedk/android/utils/annotations/Api;")) {
					for (safedkwrapper.F.b anElement: (Set<safedkwrapper.F.b>) methodAnnotation.c()) {
						// filter premium methods
						if (anElement.a().equals("premium")) {
							if (((safedkwrapper.K.c)anElement.b()).b()) {
								if (isObfuscated) {
									skip = true;
								}
							}
						}
							
						if (anElement.a().equals("name")) {
							if(isObfuscated) {
								String value = ((safedkwrapper.K.r) anElement.b()).b();
								method = new safedkwrapper.L.n(method.a(), value, method.e(), method.d(), method.b(), method.i(), method.j());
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
		
		return new safedkwrapper.L.e(classDef.a(), classDef.c(), classDef.b(), classDef.e(), classDef.d(), classDef.f(), classDef.i(), methods);
	}

	// builds a body that returns the given string constant
	private safedkwrapper.L.p makeReturnBody(String value) {
		// The body loads the constant into register 0 and returns that register.
		CodeBuilder builder = new CodeBuilder(classDef);
		builder.add(J.a(safedkwrapper.s.i.CONST_STRING, 0, new safedkwrapper.O.f(value)));
		builder.add(J.a(safedkwrapper.s.i.RETURN_OBJECT, 0));
		return new safedkwrapper.L.p(1, builder.getInstructions(), null, null);
	}
	
	private static safedkwrapper.F.g withReplacedBody(safedkwrapper.F.g ugly, safedkwrapper.F.h body) {
		// A null body keeps the method as it is. Otherwise only the body changes and the other
		// attributes are copied from ugly.
		if (body == null) {
			return ugly;
		}
		
	    MethodPatcher.prepare(ugly); 

	    return new safedkwrapper.L.n(ugly.a(), ugly.s_(), ugly.e(), ugly.d(), ugly.b(), ugly.i(), body);
	}
}

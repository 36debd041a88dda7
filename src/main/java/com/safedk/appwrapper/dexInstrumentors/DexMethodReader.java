/*
 * Command-line check that, for each dex path given, prints the method-id count stored in the dex
 * header next to the number of distinct method signatures found by scanning the file. It also
 * writes those signatures to the file's name plus ".methods.txt". The scan gathers methods named
 * by EnclosingMethod annotations, every defined method and every method referenced by an
 * instruction, and a HashSet removes duplicates.
 */
package com.safedk.appwrapper.dexInstrumentors;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.util.HashSet;
import java.util.Set;
import org.jf.dexlib2.DexFileFactory;
import org.jf.dexlib2.Opcodes;
import org.jf.dexlib2.iface.Annotation;
import org.jf.dexlib2.iface.AnnotationElement;
import org.jf.dexlib2.iface.ClassDef;
import org.jf.dexlib2.iface.DexFile;
import org.jf.dexlib2.iface.Method;
import org.jf.dexlib2.iface.MethodImplementation;
import org.jf.dexlib2.iface.instruction.Instruction;
import org.jf.dexlib2.iface.instruction.ReferenceInstruction;
import org.jf.dexlib2.iface.reference.MethodReference;
import org.jf.dexlib2.iface.reference.Reference;
import org.jf.dexlib2.iface.value.MethodEncodedValue;

// counts the method references of dex files
public class DexMethodReader {
    public static void main(String... args) {
        for (String file: args) {
            System.out.println("Method Refs in Dex Header of " + file + ": " + readHeaderMethodCount(file));
            System.out.println("Methods and Refs in " + file + ": " + countMethodRefs(file));
        }
    }
    
    private static int countMethodRefs(String fileName) {
        Set<String> methods = new HashSet<String>();
        DexFile dex = null;
        try {
            // Instructions are decoded with API level 19 opcodes; an unreadable file throws
            // unchecked and ends main before the remaining paths.
            dex = DexFileFactory.loadDexFile(fileName, Opcodes.forApi(19));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read dex file " + fileName, e);
        }
        
        for (ClassDef classDef : dex.getClasses()) {
            for (Annotation annotation : classDef.getAnnotations()) {
                if (annotation.getType().equals("Ldalvik/annotation/EnclosingMethod;")) {
                    for (AnnotationElement anElement : annotation.getElements()) {
                        if (anElement.getValue() instanceof MethodEncodedValue) {
                            methods.add(safedkwrapper.l.e.a(((MethodEncodedValue) anElement.getValue()).getValue()));
                        }
                    }
                }
            }
            
            for (Method method : classDef.getMethods()) {
                // Defined methods go through e.c and references through e.a; a method seen both
                // ways is merged only when both render the same string.
                methods.add(safedkwrapper.l.e.c(method));
                
                MethodImplementation code = method.getImplementation();
                
                // Abstract and native methods have no implementation and add only their own
                // signature.
                if (code != null && code.getInstructions() != null) {
                    for (Instruction instruction: code.getInstructions()) {
                        if (instruction instanceof ReferenceInstruction) {
                            ReferenceInstruction referenceInstruction = (ReferenceInstruction) instruction;
                            Reference ref = referenceInstruction.getReference();
                            if (ref instanceof MethodReference) {
                                methods.add(safedkwrapper.l.e.a((MethodReference) ref));
                            }
                        }
                    }                    
                }
            }
        }
        
        // Overwrites any existing output file; a write failure is printed and the count is still
        // returned.
        try (PrintWriter writer = new PrintWriter(fileName + ".methods.txt")) {
            for (String m : methods) {
                writer.println(m);
            }
        } catch (Exception e) {
            System.err.println("Could not write " + fileName + ".methods.txt: " + e);
        }
        
        return methods.size();
    }

    /**
     * The dex header stores method_ids_size as a little-endian 32-bit value at offsets 88 to 91,
     * so 92 bytes are needed; shorter files give 0.
     */
    private static int readHeaderMethodCount(String filename) {
        File file = new File(filename);
        if (file.length() < 92) {
            return 0;
        }
        
        byte[] buffer = new byte[92];
        try (InputStream inputStream = new FileInputStream(file); 
                InputStream buffered = new BufferedInputStream(inputStream)) {
            int readOffset = 0;

            // read may return fewer bytes than asked, so reading repeats until all 92 are in.
            while (readOffset < buffer.length) {
                int read = buffered.read(buffer, readOffset, buffer.length - readOffset);
                
                if (read > 0) {
                    readOffset += read;
                }
            }            
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the header of " + filename, e);
        }

        byte[] b = new byte[4];
        // Reverses the bytes for ByteBuffer's big-endian default: header bytes 10 27 00 00 (hex)
        // become 00 00 27 10, read as 10000.
        for (int i = 0; i < 4; i++) {
            b[i] = buffer[91 - i];
        }
        
        return ByteBuffer.wrap(b).getInt();
    }
}

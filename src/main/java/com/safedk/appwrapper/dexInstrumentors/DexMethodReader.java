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

// counts the method references of dex files
public class DexMethodReader {
    /**
     * Prints two counts per file argument: the header value and the number of distinct collected
     * references.
     */
    public static void main(String... args) {
        for (String file: args) {
            System.out.println("Method Refs in Dex Header of " + file + ": " + readHeaderMethodCount(file));
            System.out.println("Methods and Refs in " + file + ": " + countMethodRefs(file));
        }
    }
    
    private static int countMethodRefs(String fileName) {
        // A set, so each reference counts once however often it appears.
        Set<String> methods = new HashSet<String>();
        safedkwrapper.F.d dex = null;
        try {
            dex = safedkwrapper.s.b.a(fileName, safedkwrapper.s.k.b(19));
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read dex file " + fileName, e);
        }
        
        for (safedkwrapper.F.c cd : (Set<safedkwrapper.F.c>) dex.b()) {
            for (safedkwrapper.F.a at : (Set<safedkwrapper.F.a>) cd.f()) {
                // Methods named in EnclosingMethod annotations are counted too.
                if (at.b().equals("Ldalvik/annotation/EnclosingMethod;")) {
                    for (safedkwrapper.F.b anElement : (Set<safedkwrapper.F.b>) at.c()) {
                        if (anElement.b() instanceof safedkwrapper.K.m) {
                            methods.add(safedkwrapper.l.e.a(((safedkwrapper.K.m) anElement.b()).b()));
                        }
                    }
                }
            }
            
            for (safedkwrapper.F.g method : (Iterable<safedkwrapper.F.g>) cd.l()) {
                methods.add(safedkwrapper.l.e.c(method));
                
                safedkwrapper.F.h code = method.j();
                
                if (code != null && code.e() != null) {
                    for (safedkwrapper.H.f instruction: (Iterable<safedkwrapper.H.f>) code.e()) {
                        if (instruction instanceof safedkwrapper.H.m) {
                            safedkwrapper.H.m instruction35c = ((safedkwrapper.H.m) instruction);
                            safedkwrapper.J.f ref = instruction35c.f();
                            if (ref instanceof safedkwrapper.J.e) {
                                methods.add(safedkwrapper.l.e.a((safedkwrapper.J.e) ref));
                            }
                        }
                    }                    
                }
            }
        }
        
        try (PrintWriter writer = new PrintWriter(fileName + ".methods.txt")) {
            for (String m : methods) {
                writer.println(m);
            }
        } catch (Exception e) {
            System.err.println("Could not write " + fileName + ".methods.txt: " + e);
        }
        
        return methods.size();
    }

    private static int readHeaderMethodCount(String filename) {
        File file = new File(filename);
        // Files shorter than 92 bytes return 0 without reading.
        if (file.length() < 92) {
            return 0;
        }
        
        byte[] buffer = new byte[92];
        try (InputStream inputStream = new FileInputStream(file); 
                InputStream bit = new BufferedInputStream(inputStream)) {
            int readOffset = 0;

            // read may return fewer bytes than requested, so reading continues until all 92 are
            // in.
            while (readOffset < buffer.length) {
                int read = bit.read(buffer, readOffset, buffer.length - readOffset);
                
                if (read > 0) {
                    readOffset += read;
                }
            }            
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read the header of " + filename, e);
        }

        // Bytes 91 down to 88 are reversed because ByteBuffer reads big-endian, e.g. stored 10 27
        // 00 00 (hex) gives 0x00002710 = 10000.
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = buffer[91 - i];
        }
        
        return ByteBuffer.wrap(b).getInt();
    }
}

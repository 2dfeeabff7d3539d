/*
 * Field values travel only through the file: the second Person starts empty and gets every printed
 * value from what serialize wrote to args[0], so the write must finish before deserialize opens
 * the same path, and a missing argument throws before anything is written.
 */
import Annotations.StringSize;
import Communications.VB6Binary;

import java.util.Arrays;

/* Writes a small record to the file named on the command line, reads it back into a new object and prints it */
public class RecordExample {
    public static class Address extends VB6Binary {
        public String city;
    }

    public static class Person extends VB6Binary {
        public int id;
        public String name;
        /**
         * Written as exactly six bytes, so "AB12" goes out followed by two spaces.
         */
        @StringSize(size = 6)
        public String code;
        public boolean active;
        public int[][] scores;
        public Address address;
    }

    public static void main(String[] args) throws Exception {
        Person written = new Person();
        written.id = 42;
        written.name = "Alice";
        written.code = "AB12";
        written.active = true;
        written.scores = new int[][] {{1, 2, 3}, {4, 5, 6}};
        written.address = new Address();
        written.address.city = "Paris";
        written.serialize(args[0]);

        Person read = new Person();
        // Also creates the nested Address, which is null on a fresh Person and is dereferenced
        // below.
        read.deserialize(args[0]);
        System.out.println("id: " + read.id);
        System.out.println("name: " + read.name);
        System.out.println("code: '" + read.code + "'");
        System.out.println("active: " + read.active);
        System.out.println("scores: " + Arrays.deepToString(read.scores));
        System.out.println("city: " + read.address.city);
    }
}

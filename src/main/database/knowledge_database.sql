-- The facts database that the app copies out of its assets; the build makes
-- knowledge_database.db from this file with sqlite3. One table a topic, in the order of
-- KnowledgeDatabaseHelper.tableNames; sqlite_sequence holds each table's row count.
PRAGMA user_version = 1;

CREATE TABLE table_animals (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_animals (column_info) VALUES
    ('An octopus has three hearts.'),
    ('A group of flamingos is called a flamboyance.'),
    ('A cow''s stomach has four compartments.'),
    ('Sea otters hold hands while they sleep so that they do not drift apart.');

CREATE TABLE table_numbers (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_numbers (column_info) VALUES
    ('Roman numerals have no symbol for zero.'),
    ('2 is the only even prime number.'),
    ('A googol is 1 followed by 100 zeros.'),
    ('The digits of any multiple of 9 add up to a multiple of 9.');

CREATE TABLE table_nature (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_nature (column_info) VALUES
    ('Bamboo is a grass, and some kinds can grow almost a metre in a single day.'),
    ('A bristlecone pine in California is more than 4,800 years old.'),
    ('A sunflower head is made of hundreds of tiny flowers called florets.');

CREATE TABLE table_countries (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_countries (column_info) VALUES
    ('Canada has the longest coastline of any country.'),
    ('Vatican City is the smallest country in the world by area.'),
    ('Russia spans eleven time zones.'),
    ('Nepal''s flag is the only national flag that is not a rectangle.');

CREATE TABLE table_statistics (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_statistics (column_info) VALUES
    ('In a group of just 23 people, the chance that two share a birthday is better than even.'),
    ('More than half of the world''s people live in cities.'),
    ('About one person in ten is left-handed.');

CREATE TABLE table_food (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_food (column_info) VALUES
    ('Honey that is stored well never spoils.'),
    ('Peanuts are not nuts but legumes.'),
    ('Bananas are berries, but strawberries are not.'),
    ('Most carrots were purple or yellow before orange carrots became common in the 17th century.');

CREATE TABLE table_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_history (column_info) VALUES
    ('The Great Pyramid of Giza was the tallest building in the world for more than 3,800 years.'),
    ('Cleopatra lived closer in time to the Moon landing than to the building of the Great Pyramid.'),
    ('The Eiffel Tower was finished in 1889 for the World''s Fair in Paris.');

CREATE TABLE table_human_body (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_human_body (column_info) VALUES
    ('An adult human has 206 bones.'),
    ('The thigh bone, the femur, is the longest bone in the human body.'),
    ('The smallest bone in the body, the stapes, is in the middle ear.'),
    ('A human heart beats about 100,000 times a day.');

CREATE TABLE table_time (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_time (column_info) VALUES
    ('There are 86,400 seconds in a day.'),
    ('A leap year has 366 days: 29 February is added.'),
    ('Earth''s day is slowly getting longer, because the Moon''s tides slow Earth''s spin.');

CREATE TABLE table_words (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_words (column_info) VALUES
    ('The word alphabet comes from alpha and beta, the first two letters of the Greek alphabet.'),
    ('The dot over a lowercase i or j is called a tittle.'),
    ('The sentence ''The quick brown fox jumps over the lazy dog'' uses every letter of the English alphabet.');

CREATE TABLE table_products (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_products (column_info) VALUES
    ('The first product scanned by a barcode reader in a shop was a pack of chewing gum, in 1974.'),
    ('Bubble wrap was first made in 1957, as a textured wallpaper.'),
    ('The Rubik''s Cube was invented in 1974 by the Hungarian architect Erno Rubik.');

CREATE TABLE table_science (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_science (column_info) VALUES
    ('Water expands by about 9 percent when it freezes.'),
    ('Light from the Sun takes about 8 minutes and 20 seconds to reach Earth.'),
    ('Diamond and graphite are both made of pure carbon.'),
    ('Sound travels about four times faster in water than in air.');

CREATE TABLE table_universe (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_universe (column_info) VALUES
    ('A day on Venus is longer than its year.'),
    ('All the other planets of the Solar System would fit inside Jupiter.'),
    ('A teaspoon of a neutron star would weigh billions of tonnes.');

CREATE TABLE table_sports (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_sports (column_info) VALUES
    ('A marathon is 42.195 kilometres long.'),
    ('The astronaut Alan Shepard hit two golf balls on the Moon in 1971.'),
    ('Volleyball was invented in 1895 by William G. Morgan.');

CREATE TABLE table_music (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_music (column_info) VALUES
    ('A standard piano has 88 keys.'),
    ('Beethoven went on composing after he had lost his hearing.'),
    ('Mozart wrote his first pieces of music at the age of five.');

CREATE TABLE table_world_war_2 (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_world_war_2 (column_info) VALUES
    ('World War II lasted from 1939 to 1945.'),
    ('The D-Day landings in Normandy took place on 6 June 1944.'),
    ('Codes of the German Enigma machine were broken at Bletchley Park in England.');

CREATE TABLE table_continents (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_continents (column_info) VALUES
    ('Asia is the largest continent by both area and population.'),
    ('Antarctica is the coldest, driest and windiest continent.'),
    ('Africa has 54 countries, more than any other continent.');

CREATE TABLE table_brain (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_brain (column_info) VALUES
    ('The brain is about 2 percent of the body''s weight but uses about 20 percent of its energy.'),
    ('The brain itself cannot feel pain, because it has no pain receptors.'),
    ('An adult human brain weighs about 1.4 kilograms.');

CREATE TABLE table_cars (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_cars (column_info) VALUES
    ('Karl Benz patented his petrol-powered motor car in 1886.'),
    ('The Ford Model T was made from 1908 to 1927.'),
    ('Volvo introduced the three-point seat belt in 1959.');

CREATE TABLE table_cats_dogs (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_cats_dogs (column_info) VALUES
    ('Cats sleep for about 12 to 16 hours a day.'),
    ('Every dog''s nose print is unique, like a human fingerprint.'),
    ('Cats cannot taste sweetness.'),
    ('Dalmatian puppies are born white and get their spots later.');

CREATE TABLE table_babies (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_babies (column_info) VALUES
    ('Babies are born with around 300 bones, some of which fuse as they grow.'),
    ('A newborn baby''s kneecaps are made of cartilage, not bone.'),
    ('Newborn babies usually cry without tears for their first few weeks.');

CREATE TABLE table_health (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_health (column_info) VALUES
    ('Adults are advised to sleep seven or more hours a night.'),
    ('Washing hands with soap for 20 seconds removes most germs.'),
    ('The skin makes vitamin D when it is exposed to sunlight.');

CREATE TABLE table_earth (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_earth (column_info) VALUES
    ('Mount Everest, at 8,849 metres, is the highest mountain above sea level.'),
    ('About 71 percent of Earth''s surface is covered by water.'),
    ('The Pacific Ocean is larger than all of Earth''s land put together.');

CREATE TABLE table_from_you (_id INTEGER PRIMARY KEY AUTOINCREMENT, column_info TEXT);
INSERT INTO table_from_you (column_info) VALUES
    ('Koalas sleep up to 20 hours a day.'),
    ('Honeybees tell each other where flowers are with a waggle dance.'),
    ('Hot water can sometimes freeze faster than cold water, which is called the Mpemba effect.');

CREATE TABLE article(id INTEGER PRIMARY KEY, article_ref TEXT);
CREATE TABLE element_type(id INTEGER PRIMARY KEY, name TEXT);
CREATE TABLE element(id INTEGER PRIMARY KEY, article_id INTEGER, type_id INTEGER, priority INTEGER, content TEXT);
CREATE TABLE signature(article_id INTEGER, priority INTEGER, content TEXT);
CREATE TABLE image(article_id INTEGER, priority INTEGER, path TEXT, caption TEXT);
CREATE VIRTUAL TABLE article_fts USING fts4(article_id, page, headline, subhead, subheading, text, signature);
CREATE TABLE geometry_element(id INTEGER PRIMARY KEY, element_id INTEGER, page INTEGER, x REAL, y REAL, width REAL, height REAL, priority INTEGER);
CREATE TABLE geometry_signature(id INTEGER PRIMARY KEY, element_id INTEGER, page INTEGER, x REAL, y REAL, width REAL, height REAL, priority INTEGER);
CREATE TABLE geometry_image(id INTEGER PRIMARY KEY, element_id INTEGER, page INTEGER, x REAL, y REAL, width REAL, height REAL, priority INTEGER);
CREATE TABLE jump(id INTEGER PRIMARY KEY, from_page INTEGER, to_page INTEGER, x REAL, y REAL, width REAL, height REAL);
INSERT INTO element_type VALUES (1, 'text'), (2, 'headline'), (3, 'subheading'), (4, 'subhead');
INSERT INTO article VALUES (1, 'REP-{issue}-1'), (2, 'REP-{issue}-2'), (3, 'REP-{issue}-3');
INSERT INTO element VALUES
  (1, 1, 2, 1, 'Manovra, accordo nella notte'), (2, 1, 4, 2, 'Il governo trova l''intesa'), (3, 1, 1, 3, 'Il testo della manovra del {issue} arriva in aula.'),
  (4, 2, 2, 1, 'Elezioni regionali, i risultati'), (5, 2, 1, 2, 'Lo spoglio delle regionali si chiude a tarda sera.'),
  (6, 3, 2, 1, 'Il campionato riparte'), (7, 3, 3, 2, 'Sport'), (8, 3, 1, 3, 'Dopo la sosta il campionato torna in campo.');
INSERT INTO signature VALUES (1, 4, 'Mario Rossi'), (2, 3, 'Anna Bianchi'), (3, 4, 'Luca Verdi');
INSERT INTO image VALUES (1, 5, 'img/manovra.jpg', 'Il Parlamento');
INSERT INTO article_fts VALUES
  (1, 1, 'Manovra, accordo nella notte', 'Il governo trova l''intesa', '', 'Il testo della manovra del {issue} arriva in aula.', 'Mario Rossi'),
  (2, 2, 'Elezioni regionali, i risultati', '', '', 'Lo spoglio delle regionali si chiude a tarda sera.', 'Anna Bianchi'),
  (3, 4, 'Il campionato riparte', '', 'Sport', 'Dopo la sosta il campionato torna in campo.', 'Luca Verdi');
INSERT INTO geometry_element VALUES
  (1, 1, 1, 0.05, 0.30, 0.90, 0.10, 1), (2, 3, 1, 0.05, 0.40, 0.90, 0.30, 3),
  (3, 4, 2, 0.05, 0.05, 0.90, 0.10, 1), (4, 5, 2, 0.05, 0.15, 0.90, 0.40, 2),
  (5, 6, 4, 0.05, 0.05, 0.90, 0.10, 1), (6, 8, 4, 0.05, 0.15, 0.90, 0.40, 3);
INSERT INTO jump VALUES (7, 1, 3, 0.80, 0.90, 0.15, 0.05);
